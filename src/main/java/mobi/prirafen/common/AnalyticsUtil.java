/*
 * Sends screen views and content selections to Firebase Analytics, both as SELECT_CONTENT events.
 * The public methods wrap the private event builders in try/catch and hand any exception to
 * CrashUtil.reportCrash, so an analytics failure never reaches the caller. getAnalytics prefers
 * the instance that App.onCreate caches in App.analytics and otherwise asks FirebaseAnalytics for
 * one on the application context.
 */
package mobi.prirafen.common;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsUtil {
	private static FirebaseAnalytics getAnalytics() {
		try {
			return (App.analytics != null) ? App.analytics : FirebaseAnalytics.getInstance(App.getContext());
		} catch (Exception e) {
			return FirebaseAnalytics.getInstance(App.getContext());
		}
	}

	private static void logScreen(String screenName) {
		Bundle params = new Bundle();
		// A screen view differs from other selections only by its content type "screen"; the
		// screen name goes under the "content" key.
		params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "screen");
		params.putString("content", screenName);
		getAnalytics().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
	}

	private static void logSelectContent(String contentType, String content, String value) {
		Bundle params = new Bundle();
		params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
		params.putString("content", content);
		params.putString(FirebaseAnalytics.Param.VALUE, value);

		getAnalytics().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
	}

	public static void sendScreen(String screenName) {
		try {
			logScreen(screenName);
		} catch (Exception e) {
			CrashUtil.reportCrash("AnalyticsUtil", "Exception at sendScreen logFirebaseEvent.", e);
		}
	}

	/**
	 * The category becomes the content type, the action the "content" parameter and the label the
	 * value.
	 */
	public static void sendEvent(String category, String action, String label) {
		try {
			logSelectContent(category, action, label);
		} catch (Exception e) {
			CrashUtil.reportCrash("AnalyticsUtil", "Exception at sendEvent logFirebaseEvent.", e);
		}
	}
}
