/*
 * Static helpers for looking up version names, checking API level, manufacturer and connectivity,
 * and opening the system screen with an app's details. Messages are passed to log, whose body is
 * empty, so they are never written anywhere.
 */
package mobi.prirafen.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class AppUtils {
	private static final String LOG_TAG = "AppUtils";

	public static String getVersionName(Context context, String packageName) {
		// Stays "?" when the package is not installed; a null context falls back to
		// App.getContext().
		String versionName = "?";

		try {
			if (context == null) {
				context = App.getContext();
			}

			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			AppUtils.log(LOG_TAG, "Package not found: " + packageName);
		}
		return versionName;
	}

	public static void openAppSettings(Context context) {
		// Opens the details screen for this app's own package.
		openAppDetails(context, "mobi.prirafen.ussd");
	}

	public static void log(String tag, String message) {
		// Logging is disabled.
	}

	public static boolean isPreGingerbread() {
		return android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD;
	}

	public static boolean isNetworkAvailable(Context context, boolean showMessage) {
		final ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		// A network that is still connecting counts as available, so true can come back before the
		// connection is usable.
		if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
			AppUtils.log(LOG_TAG, "Wir sind connected!");
			return true;
		} else {
			AppUtils.log(LOG_TAG, "Keine Connectivity");
			return false;
		}

	}

	@SuppressLint("InlinedApi")
	public static void openAppDetails(Context context, String packageName) {
		Intent intent = new Intent();

		final int apiLevel = Build.VERSION.SDK_INT;

		// From Gingerbread on, the public details-settings action with a "package:" URI is used;
		// below that, the settings app's InstalledAppDetails activity is started directly.
		if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) { // 2.3 and above
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.fromParts("package", packageName, null);
			intent.setData(uri);
		} else { // below 2.3
			// The extra that carries the package name is keyed "pkg" on Froyo and
			// "com.android.settings.ApplicationPkgName" on older releases.
			final String appPkgName = (apiLevel == Build.VERSION_CODES.FROYO ? "pkg" : "com.android.settings.ApplicationPkgName");
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
			intent.putExtra(appPkgName, packageName);
		}

		context.startActivity(intent);
	}

	public static boolean isPreIceCreamSandwich() {
		return android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	/**
	 * Whether the device manufacturer is Samsung.
	 */
	public static boolean isSamsung() {
		String manufacturer = android.os.Build.MANUFACTURER;
		if (manufacturer != null) {
			// Uppercasing makes the match case-insensitive, so "samsung" and "Samsung Electronics"
			// both return true.
			manufacturer = manufacturer.toUpperCase();
			return manufacturer.contains("SAMSUNG");
		} else {
			return false;
		}
	}
}
