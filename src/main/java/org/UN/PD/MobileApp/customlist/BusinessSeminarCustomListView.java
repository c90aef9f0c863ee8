/*
 * List view that records a display type, a search type and a click listener. It sets no adapter,
 * and its data and refresh methods have empty bodies, so calls to them change nothing.
 */
package org.UN.PD.MobileApp.customlist;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import java.util.ArrayList;

public class BusinessSeminarCustomListView extends ListView{
	
	private Context context;
	public CustomListType customListType;
	public boolean hideRightArrows;
	public SearchType searchType;
	ArrayList<GenericDataObject> dataObjs;
	private CustomListViewClickedListner listener;
	
	/**
	 * These enums repeat the names in CustomListView's enums but are separate types, so values
	 * from one cannot be passed where the other is expected.
	 */
	public static enum CustomListType{
		CustomListTitleOnly,
		CustomListTitleSubTitle,
		CustomListTitleSubTitlePlain
	};

	public static enum SearchType{
		SearchListTitleOnly,
		SearchListSubTitleOnly,
		SearchListTitle_Subtitle
	};

	public interface CustomListViewClickedListner{
		public void listItemClicked(GenericDataObject obj,int position);
	}

	public BusinessSeminarCustomListView(Context context) {
		super(context);
		this.context = context;
	}

	public BusinessSeminarCustomListView(Context context,AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
	}
	
	public void setListType(CustomListType customListType){
		this.customListType = customListType;
	}
	
	/**
	 * Sets the display type through the one-argument overload, then the search type.
	 */
	public void setListType(CustomListType customListType,SearchType searchType){
		setListType(customListType);
		this.searchType = searchType;
	}

	public void setDataObjects(ArrayList<GenericDataObject> dataObj,CustomListViewClickedListner listener) {
	}
	
	/**
	 * Shares its name with the listener interface; this is the only method here that stores a
	 * listener.
	 */
	public void CustomListViewClickedListner(CustomListViewClickedListner listener){
		this.listener = listener;
	}
	
	public void setOnRefreshListener(Activity refreshActivity){
		
	}
	public void setOnPullEventListener(Activity refreshActivity){
		
	}
	/**
	 * Takes CustomListView's Mode enum, not a type of this class.
	 */
	public void setMode(CustomListView.Mode disabled) {
		
	}
	public void onRefreshComplete() {
		
	}

}
