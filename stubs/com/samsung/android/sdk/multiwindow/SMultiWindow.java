// Stand-in for Samsung's multi-window SDK, which only Samsung devices have: it refuses other makers,
// reads the device's multi-window feature, and switches the activity's window between the whole
// screen and half of it.
package com.samsung.android.sdk.multiwindow;

import android.app.Activity;
import android.os.Build;
import android.view.ViewGroup;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class SMultiWindow {
    public static final String FEATURE = "com.sec.feature.multiwindow";

    private final Activity activity;

    public SMultiWindow(Activity activity) throws SsdkUnsupportedException {
        if (!"samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            throw new SsdkUnsupportedException("Not a Samsung device: " + Build.MANUFACTURER);
        }
        this.activity = activity;
    }

    public boolean isFeatureEnabled() {
        return activity.getPackageManager().hasSystemFeature(FEATURE);
    }

    public boolean isMultiWindow() {
        return activity.getWindow().getAttributes().height != ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * The window is only resized to half the display height, e.g. 1920 px gives 960; Samsung's SDK
     * instead puts the activity into the system's split view.
     */
    public void setMultiWindow(boolean multiWindow) {
        int height = activity.getResources().getDisplayMetrics().heightPixels / 2;
        activity.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                multiWindow ? height : ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
