/*
 * Presents a fixed two-row menu with refresh and paging turned off, and opens AwardsScreen for the
 * chosen row, passing its title and its position under the type extra.
 */
package org.UN.PD.MobileApp.awards;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import org.UN.PD.MobileApp.customlist.CustomListView;
import org.UN.PD.MobileApp.customlist.DataObject;
import org.UN.PD.MobileApp.customlist.GenericDataObject;
import org.UN.PD.MobileApp.utils.CommonListActivity;

public class AwardsMainActivity extends CommonListActivity {

	private ArrayList<GenericDataObject> dataObjs;

	private static final String INTENT_TYPE = "type";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setListTitle("Awards");

		setSearhBoxVisible(false);

		dataObjs = new ArrayList<GenericDataObject>();

		// Row order fixes the type value: Purchase Orders is 0 and Contracts is 1.
		dataObjs.add(new DataObject("Purchase Orders", ""));

		dataObjs.add(new DataObject("Contracts", ""));

		mPullRefreshListView.setDataObjects(dataObjs, this);

		// DISABLED turns off both pull gestures, which is why the refresh callbacks below do
		// nothing.
		setMode(CustomListView.Mode.DISABLED);

	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onPullFromBottom() {

	}

	@Override
	public void listItemClicked(GenericDataObject clickedObject, int position) {

		Intent intent = new Intent(this, AwardsScreen.class);

		intent.putExtra("screen_title", clickedObject.getTitle());

		intent.putExtra(INTENT_TYPE, position);

		startActivity(intent);

	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}

}
