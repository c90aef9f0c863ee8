/*
 * GenericDataObject that stores "N/A" whenever UtilMethods.isValidString rejects a title or
 * subtitle, in both the constructor and the setters. The getters therefore return either accepted
 * text or "N/A". The interface's title and subTitle constants are hidden by these private fields.
 */
package org.UN.PD.MobileApp.customlist;

import org.UN.PD.MobileApp.utils.UtilMethods;

public class DataObject implements GenericDataObject{
	
	private String title;
	private String subTitle;

	public DataObject(String title,String subTitle){
		if(!UtilMethods.isValidString(title)){
			this.title = "N/A";
		}else{
			this.title = title;
		}

		if(!UtilMethods.isValidString(subTitle)){
			this.subTitle = "N/A";
		}else{
			this.subTitle = subTitle;
		}
	}
	
	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		if(!UtilMethods.isValidString(title)){
			this.title = "N/A";
		}else{
			this.title = title;
		}
	}

	@Override
	public String getSubTitle() {
		return subTitle;
	}

	@Override
	public void setSubTitle(String subTitle) {
		if(!UtilMethods.isValidString(subTitle)){
			this.subTitle = "N/A";
		}else{
			this.subTitle = subTitle;
		}
	}
	
	@Override
	public String toString() {
		return "DataObject : Title = " + title + " SubTitle "+ subTitle;
	}


}
