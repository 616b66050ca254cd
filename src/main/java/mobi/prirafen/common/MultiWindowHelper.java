/*
 * Wraps one SMultiWindow for an activity. The constructor fails with SsdkUnsupportedException
 * where the SDK can't run, and toggling reads the current window state and then sets the opposite
 * one.
 */
package mobi.prirafen.common;

import android.app.Activity;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.multiwindow.SMultiWindow;

/**
 * Switches the activity between normal and multi-window through Samsung's multi-window SDK.
 */
public class MultiWindowHelper {
	private final SMultiWindow multiWindow;

	public MultiWindowHelper(Activity activity) throws SsdkUnsupportedException {
		multiWindow = new SMultiWindow(activity);
	}

	public boolean isMultiWindowSupported() {
		return multiWindow.isFeatureEnabled();
	}

	public void toggleMultiWindow() {
		multiWindow.setMultiWindow(!multiWindow.isMultiWindow());
	}
}
