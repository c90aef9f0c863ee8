package org.UN.PD.MobileApp.utils;

import android.view.View;

import org.UN.PD.MobileApp.R;

/**
 * Detail list of a seminar or tender, whose header menu offers e-mail and calendar only.
 */
public abstract class CommonListBusinessTenderDetailActivity extends CommonListActivity {

    /**
     * The download button is always hidden; aFlag shows or hides only the share menu (e-mail and
     * calendar).
     */
    public void setShowMenuHeader(boolean aFlag) {
        findViewById(R.id.button_download).setVisibility(View.GONE);
        setHeaderShareMenuVisible(aFlag);
    }
}
