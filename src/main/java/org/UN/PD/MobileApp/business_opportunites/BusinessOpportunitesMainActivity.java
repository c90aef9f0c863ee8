/*
 * Shows a fixed three-row menu of business-opportunity entries and opens the matching screen when
 * a row is tapped. onCreate fills the list with title-only rows, and listItemClicked maps each row
 * position to the activity it starts. The row order in onCreate and the cases in the switch must
 * therefore change together. The refresh, pull-from-bottom and cancel callbacks are left empty.
 */
package org.UN.PD.MobileApp.business_opportunites;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import org.UN.PD.MobileApp.R;
import org.UN.PD.MobileApp.customlist.CustomListView;
import org.UN.PD.MobileApp.customlist.DataObject;
import org.UN.PD.MobileApp.customlist.GenericDataObject;
import org.UN.PD.MobileApp.googleanalytics.AnalyticTracker;
import org.UN.PD.MobileApp.utils.CommonListActivity;

public class BusinessOpportunitesMainActivity extends CommonListActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListTitle(getResources().getString(R.string.business_opportunities_title));
        mPullRefreshListView.setListType(CustomListView.CustomListType.CustomListTitleOnly);
        ArrayList<GenericDataObject> menuRows = new ArrayList<>();
        // Each row has an empty subtitle because the list type shows titles only. Rows added here
        // at positions 0, 1 and 2 match cases 0, 1 and 2 in listItemClicked.
        menuRows.add(new DataObject(getResources().getString(R.string.express_of_interest_title), ""));
        menuRows.add(new DataObject(getResources().getString(R.string.request_information_title), ""));
        menuRows.add(new DataObject(getResources().getString(R.string.business_seminar_title), ""));
        mPullRefreshListView.setDataObjects(menuRows, this);
        setMode(CustomListView.Mode.DISABLED);
    }

    @Override
    public void onPullFromBottom() {

    }
    @Override
    public void onRefresh() {

    }
    @Override
    public void listItemClicked(GenericDataObject dataObject, int position) {
        switch (position) {
            case 0:
                Intent intent0 = new Intent(this, ExpressionOfInterestMainActivity.class);
                startActivity(intent0);
                break;
            case 1:
                Intent intent = new Intent(this, RequestOfInformationMainActivity.class);
                startActivity(intent);
                break;
            case 2:
                Intent intent2 = new Intent(this, BusinessSeminarMainActivity.class);
                startActivity(intent2);
                break;
            // Any position beyond the three rows does nothing.
            default:
                break;
        }
    }
    @Override
    public void onCancel(DialogInterface dialog) {

    }
    @Override
    public void onResume() {
        super.onResume();
        // Passing 0 for both animations turns off the transition each time this screen comes back
        // into view.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logged on every onStart, so returning to this menu from one of its child screens counts
        // as another visit.
        AnalyticTracker.googleAnalyticSharedManager().logVisit("Business Oppertunity");
    }
}
