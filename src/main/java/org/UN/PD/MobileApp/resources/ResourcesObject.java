package org.UN.PD.MobileApp.resources;

import org.UN.PD.MobileApp.customlist.GenericDataObject;

/**
 * One resource document: its name is the title and its PDF url the subtitle.
 */
public class ResourcesObject implements GenericDataObject {

	private String name;
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String getTitle() {
		return name;
	}

	@Override
	public void setTitle(String title) {
		this.name = title;
	}

	@Override
	public String getSubTitle() {
		return url;
	}

	@Override
	public void setSubTitle(String subTitle) {
		this.url = subTitle;
	}
}
