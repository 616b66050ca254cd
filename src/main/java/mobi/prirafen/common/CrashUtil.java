package mobi.prirafen.common;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class CrashUtil {
	/**
	 * Helper method to centralize reporting of crashes to crashlytics.
	 * Use this helper method whenever making calls to crashlytics.
	 */
	public static void reportCrash(String tag, String message, Throwable throwable) {
		try {
			Crashlytics.log(Log.ERROR, tag, message);
			// With a null throwable, only the message is logged.
			if (throwable != null) {
				Crashlytics.logException(throwable);
			}
		} catch (Exception ex) {
			// If Crashlytics itself fails, the report still reaches logcat.
			Log.e("CrashUtil", "Exception at sendFirebaseCrash. tag=" + tag + " / message=" + message, throwable);
		}
	}
}
