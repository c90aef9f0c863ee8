package org.UN.PD.MobileApp.utils;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;

import org.UN.PD.MobileApp.R;
import org.UN.PD.MobileApp.customlist.CustomListView;

/**
 * List screen with a download-failed message, a list mode and the prev/next header.
 */
public abstract class CommonListActivity extends CommonListDetailActivity {
    /**
     * False by default. Subclasses set it before showing a result.
     */
    public boolean downloadFailed;
    /**
     * Armed by setMode(BOTH) and disarmed after one call, so scrolling at the end calls
     * onPullFromBottom only once.
     */
    private boolean loadMoreArmed;
    private AlertDialog failedDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPullRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // While the failure message is open the failed page is not asked for again.
                boolean failureShown = failedDialog != null && failedDialog.isShowing();
                // An empty list does not count as the end. E.g. first 10 + visible 5 >= total 15
                // fires.
                if (loadMoreArmed && !failureShown && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    // Disarmed before the call, so scroll events during the load do not call
                    // again.
                    loadMoreArmed = false;
                    onPullFromBottom();
                }
            }
        });
    }

    public void showDownloadFailed() {
        try {
            // Kept so that onScroll can tell whether the message is open. Each call replaces it.
            failedDialog = new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.http_download_failed_title))
                    .setMessage(getResources().getString(R.string.http_download_failed))
                    .setCancelable(true)
                    .setNegativeButton("OK", null)
                    .show();
        } catch (Exception e) {
            // show can throw once the activity's window is gone. That is only logged.
            Log.d("UNPD Logs", getClass() + " showDownloadFailed=> " + e.getMessage());
        }
    }

    /**
     * DISABLED turns swipe refresh off; BOTH also calls onPullFromBottom once when the end of the
     * list is reached (not while the download-failed message is open), and again after the next
     * setMode(BOTH).
     */
    public void setMode(CustomListView.Mode mode) {
        loadMoreArmed = mode == CustomListView.Mode.BOTH;
        // Swipe refresh stays on for every mode but DISABLED.
        findViewById(R.id.commonlistDetailSwipeRefreshLayout).setEnabled(mode != CustomListView.Mode.DISABLED);
    }

    @Override
    public void setShowPrevNextHeader(boolean aFlag) {
        super.setShowPrevNextHeader(aFlag);
        // GONE, so the hidden header takes no space.
        findViewById(R.id.layout_prev_next).setVisibility(aFlag ? View.VISIBLE : View.GONE);
    }
}
