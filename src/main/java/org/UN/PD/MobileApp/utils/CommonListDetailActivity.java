/*
 * Abstract base screen for list pages that adds a header, an optional search bar, swipe-to-refresh
 * and the sidebar drawer around a CustomListView. onCreate inflates the shared layout, wires every
 * view and listener, and sets defaults: search bar hidden, right arrows shown, title-only list
 * rows. Subclasses fill the list, implement onRefresh and onPullFromBottom, and call
 * refreshCompleted when a reload ends so the spinner stops. Typing in the search box filters the
 * list adapter on each edit.
 */
package org.UN.PD.MobileApp.utils;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.UN.PD.MobileApp.R;
import org.UN.PD.MobileApp.customlist.CustomListView;
import org.UN.PD.MobileApp.datamanager.DataManager;
import org.UN.PD.MobileApp.sidebar.SidebarActivity;

/**
 * Being abstract, it also leaves the DialogInterface.OnCancelListener and list-click callbacks to
 * subclasses, so each screen decides what cancelling the progress dialog or tapping a row does.
 */
public abstract class CommonListDetailActivity extends SidebarActivity implements CustomListView.CustomListViewClickedListner, DialogInterface.OnCancelListener, SwipeRefreshLayout.OnRefreshListener {
    public ImageView imgBack;
    public TextView txtTitle;
    private EditText edtSearchBox;
    private Button btnClearSearhBox;
    public CustomListView mPullRefreshListView;
    public ProgressDialog mProgressDialog;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    public boolean isPullToReferesh = false;
    public LinearLayout headerShareMenu;
    private RelativeLayout layoutHeader;
    private LinearLayout linearExpressInterest;
    private boolean showPrevNextHeader;
    public ImageView menu;
    private DrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list_detail_activity);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.commonlistDetailSwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(Constants.SWIPE_REFRESH_COLORS);
        DataManager.sharedManager().activityStack.add(this);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle("Loading");
        mProgressDialog.setMessage("Please Wait...");
        // Outside taps cannot dismiss the dialog, but a back press still cancels it and routes to
        // this activity's onCancel.
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setOnCancelListener(this);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        setSideBarList(mDrawerLayout);
        imgBack = (ImageView) findViewById(R.id.imgStaticsBack);
        txtTitle = (TextView) findViewById(R.id.txtStatisticsTitle);
        edtSearchBox = (EditText) findViewById(R.id.commonListSearchBox);
        btnClearSearhBox = (Button) findViewById(R.id.btnCommonListClearSearchText);
        headerShareMenu = (LinearLayout) findViewById(R.id.header_share_menu);
        layoutHeader = (RelativeLayout) findViewById(R.id.header);
        linearExpressInterest = (LinearLayout) findViewById(R.id.layout_setting);

        // Setting a listener makes the header clickable, so taps on it are consumed here instead
        // of reaching views underneath.
        layoutHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // listener for share click
        headerShareMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        txtTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        btnClearSearhBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires the watcher below, which hides this button and
                // re-filters the list with an empty string.
                edtSearchBox.setText("");
            }
        });
        edtSearchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // INVISIBLE rather than GONE keeps the button's space, so the search field does
                // not resize as text appears or disappears.
                if (edtSearchBox.getText().toString().length() > 0) {
                    btnClearSearhBox.setVisibility(View.VISIBLE);
                } else {
                    btnClearSearhBox.setVisibility(View.INVISIBLE);
                }
                // mPullRefreshListView is only assigned further down, but the watcher fires on
                // edits made after onCreate has finished, so it is set by then.
                mPullRefreshListView.customAdapter.filter(edtSearchBox.getText().toString());
                mPullRefreshListView.customAdapter.notifyDataSetChanged();
            }
        });
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Must be assigned before setRightArrowVisible below, which dereferences it.
        mPullRefreshListView = (CustomListView) findViewById(R.id.staticsList);
        mPullRefreshListView.setListType(CustomListView.CustomListType.CustomListTitleOnly);
        // Search is off by default; a subclass calls setSearhBoxVisible(true) after super.onCreate
        // to show it.
        setSearhBoxVisible(false);
        setRightArrowVisible(true);
        menu = (ImageView) findViewById(R.id.image_menu);
        if (UtilMethods.isTablet()) {
            menu.setVisibility(View.VISIBLE);
        } else {
            menu.setVisibility(View.VISIBLE);
        }
    }

    public void setListTitle(String strTitle) {
        txtTitle.setText(strTitle);
    }

    public void setExpressInterestVisible(boolean aFlag) {
        if (aFlag) {
            linearExpressInterest.setVisibility(View.VISIBLE);
        } else {
            linearExpressInterest.setVisibility(View.GONE);
        }
    }

    public void setShowPrevNextHeader(boolean aFlag) {
        showPrevNextHeader = aFlag;
    }

    public void setSearhBoxVisible(boolean aFlag) {
        // Looked up on each call rather than cached, so it only works once setContentView has run.
        RelativeLayout searchbar = (RelativeLayout) findViewById(R.id.commonListSearchBar);
        if (aFlag) {
            searchbar.setVisibility(View.VISIBLE);
        } else {
            searchbar.setVisibility(View.GONE);
        }
    }

    public void setHeaderShareMenuVisible(boolean aFlag) {
        if (aFlag) {
            headerShareMenu.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the menu's slot in the header, unlike setExpressInterestVisible,
            // which uses GONE and frees the space.
            headerShareMenu.setVisibility(View.INVISIBLE);
        }
    }

    public void setRightArrowVisible(boolean aFlag) {
        // The list stores the inverse flag, so passing true sets hideRightArrows to false and the
        // arrows show.
        mPullRefreshListView.hideRightArrows = !aFlag;
    }

    @Override
    public abstract void onRefresh();

    /**
     * Required of every subclass; nothing in this class calls it.
     */
    public abstract void onPullFromBottom();

    /**
     * Subclasses must call this when their reload finishes, otherwise the swipe spinner started by
     * the pull keeps turning.
     */
    protected void refreshCompleted() {
        mSwipeRefreshLayout.setRefreshing(false);
    }
}
