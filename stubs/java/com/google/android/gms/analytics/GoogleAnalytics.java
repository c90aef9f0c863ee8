// Stand-in for Google Analytics (not served by any registry): hands out trackers that log their hits.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    public Tracker newTracker(int configResId) {
        // Only the resource's name is used here, while the library reads the tracker settings from
        // that resource.
        return new Tracker(context.getResources().getResourceEntryName(configResId));
    }
}
