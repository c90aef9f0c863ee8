package org.UN.PD.MobileApp.statistics;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import org.UN.PD.MobileApp.customlist.CustomListView;
import org.UN.PD.MobileApp.customlist.DataObject;
import org.UN.PD.MobileApp.customlist.GenericDataObject;
import org.UN.PD.MobileApp.googleanalytics.AnalyticTracker;
import org.UN.PD.MobileApp.utils.CommonListActivity;

/**
 * Statistics menu, a {@link CommonListActivity} that opens the trend, commodity and country views
 */
public class StatisticsMainActivity extends CommonListActivity {

	/**
	 * Creates the activity and its functionality
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListTitle("Statistics");

		/*
		 * Statistics menu details from the list
		 */
		ArrayList<GenericDataObject> arr = new ArrayList<GenericDataObject>();
		// Order matters: listItemClicked maps positions 0, 1 and 2 to these entries in turn.
		arr.add(new DataObject("Procurement Trend", ""));
		arr.add(new DataObject("Procurement by Commodity", ""));
		arr.add(new DataObject("Procurement by Country/Territory", ""));

		mPullRefreshListView.setListType(CustomListView.CustomListType.CustomListTitleOnly);
		mPullRefreshListView.setDataObjects(arr, this);
		// Pull-to-refresh is off because this menu is fixed, which is why onRefresh and
		// onPullFromBottom do nothing.
		setMode(CustomListView.Mode.DISABLED);
	}

	/**
	 * Performs some action with the list depending on the selected position from the list
	 * @param o the clicked item
	 * @param pos the position that has been clicked
	 */
	@Override
	public void listItemClicked(GenericDataObject o, int pos) {
		// Positions follow the order of the entries added in onCreate; any other position is
		// ignored.
		switch (pos) {
		case 0:
			/*
			 * Opens in a new activity the procurement trend details
			 */
			Intent i = new Intent(this, TrendsActivity.class);			
			startActivity(i);
			break;
		case 1:
			/*
			 * Opens in a new activity the procurement by commodity details
			 */
			i = new Intent(this, CommodityYearsActivity.class);				
			startActivity(i);
			break;
		case 2:
			/*
			 * Opens in a new activity the procurement by country details
			 */
			i = new Intent(this, CountryYearsActivity.class);
			startActivity(i);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onPullFromBottom() {
	}
	
	@Override
	public void onStart(){
		super.onStart();
		/*
		 * Logs visit to Google analytics
		 */
		AnalyticTracker.googleAnalyticSharedManager().logVisit("Statistics");
	}

}
