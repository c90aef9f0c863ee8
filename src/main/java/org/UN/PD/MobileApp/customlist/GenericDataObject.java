package org.UN.PD.MobileApp.customlist;

/**
 * Title and subtitle access for list rows.
 */
public interface GenericDataObject {

	/**
	 * Interface fields are static constants, always null, and unrelated to implementations'
	 * fields.
	 */
	String title=null;
	String subTitle=null;
	/**
	 * This method will return Title.
	 */
	public String getTitle();
	
	/**
	 * This method will set the title.
	 */
	public void setTitle(String title);
	
	/**
	 * This method will return subTitle.
	 */
	public String getSubTitle();
	
	/**
	 * This method will set subTitle.
	 */
	public void setSubTitle(String subTitle);
}
