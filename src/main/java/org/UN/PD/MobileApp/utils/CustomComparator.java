/*
 * Orders GenericDataObject items by comparing their subtitles with compareTo, so the first
 * object's subtitle must not be null.
 */
package org.UN.PD.MobileApp.utils;

import java.util.Comparator;

import org.UN.PD.MobileApp.customlist.GenericDataObject;

/**
 * Compares data objects by their subtitle
 * 
 */
public class CustomComparator implements Comparator<GenericDataObject> {

	@Override
	public int compare( GenericDataObject o1, GenericDataObject o2 ) {
		return o1.getSubTitle().compareTo( o2.getSubTitle() );
	}

}
