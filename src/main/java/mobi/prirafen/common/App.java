/*
 * Stores itself in a static field at startup so any class can get a context through getContext,
 * caches the FirebaseAnalytics instance that AnalyticsUtil reads, and starts Crashlytics through
 * Fabric. Any exception from the Crashlytics setup is swallowed, and getContext works only after
 * onCreate has run.
 */
package mobi.prirafen.common;

import android.app.Application;
import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.Fabric;

public class App extends Application {
	private static App instance;
	public static FirebaseAnalytics analytics;

	public static Context getContext() {
		// Falls back to the Application object itself when the application context is null.
		return (instance.getApplicationContext() != null) ? instance.getApplicationContext() : instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		App.analytics = FirebaseAnalytics.getInstance(this);
		try {
			final CrashlyticsCore crashlytics =
				new CrashlyticsCore.Builder()
					.disabled(false)
					.build();
			Fabric.with(this, new Crashlytics.Builder().core(crashlytics).build());
		} catch (Exception e) {
		}
	}
}
