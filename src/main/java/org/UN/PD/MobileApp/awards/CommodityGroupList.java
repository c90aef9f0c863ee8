/*
 * Lists commodity group names from a static list that setCommodityGroupList must fill before the
 * screen opens, with search on and paging off. Opening the screen clears
 * AwardsScreen.cmGroupItemSelected, and tapping a name stores it there, logs an analytics event
 * and goes back. AwardsScreen therefore reads null when the user leaves without choosing.
 */
package org.UN.PD.MobileApp.awards;

import android.content.DialogInterface;
import android.os.Bundle;

import java.util.ArrayList;

import org.UN.PD.MobileApp.R;
import org.UN.PD.MobileApp.customlist.CustomListView;
import org.UN.PD.MobileApp.customlist.DataObject;
import org.UN.PD.MobileApp.customlist.GenericDataObject;
import org.UN.PD.MobileApp.googleanalytics.AnalyticTracker;
import org.UN.PD.MobileApp.utils.CommonListActivity;

public class CommodityGroupList extends CommonListActivity {

	/**
	 * Static, so the names are shared by every instance and stay until replaced.
	 */
	private static ArrayList<String> lstCMGroup = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setListTitle("Commodity Group");

		setSearhBoxVisible(true);

		setRightArrowVisible(false);
		
		AwardsScreen.showSlideAnim = true;

		// Cleared on entry so a back press without a choice leaves no stale selection.
		AwardsScreen.cmGroupItemSelected = null;

		mPullRefreshListView.setListType(
				CustomListView.CustomListType.CustomListTitleOnly,
				CustomListView.SearchType.SearchListTitleOnly);

		setMode(CustomListView.Mode.DISABLED);

		mPullRefreshListView.isAwardsScreen = true;

		ArrayList<GenericDataObject> dataObjs = new ArrayList<GenericDataObject>();

		for (String title : lstCMGroup) {
			dataObjs.add(new DataObject(title, ""));
		}

		mPullRefreshListView.setDataObjects(dataObjs, this);
		

	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onPullFromBottom() {

	}

	@Override
	public void listItemClicked(GenericDataObject clickedObject, int position) {

		AwardsScreen.cmGroupItemSelected = clickedObject.getTitle();
		
		AnalyticTracker.googleAnalyticSharedManager().logEvent("Search for Commodity Groups in Awards: "+clickedObject.getTitle(), "Visited");
		
		onBackPressed();

	}
	@Override
	protected void onResume() {
		super.onResume();
	
		overridePendingTransition(R.anim.screen2_enter, R.anim.screen2_exit);
	}
	
	
	@Override
	public void onCancel(DialogInterface dialog) {

	}

	public static void setCommodityGroupList(ArrayList<String> as) {

		// Clearing and then copying means later changes to the caller's list do not reach this
		// one; a null argument throws at addAll after the list is already empty.
		lstCMGroup.clear();

		lstCMGroup.addAll(as);
	}

}
