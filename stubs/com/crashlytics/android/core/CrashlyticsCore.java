// Stand-in for the Crashlytics core, whose crash-reporting service is not served here: it writes
// the reports to logcat, or drops them when built disabled.
package com.crashlytics.android.core;

import android.util.Log;

public class CrashlyticsCore {
    private final boolean disabled;

    private CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    public void log(int priority, String tag, String msg) {
        if (!disabled) {
            Log.println(priority, tag, msg);
        }
    }

    /**
     * Only written to logcat here; the real core records the non-fatal exception and uploads it to
     * the Crashlytics service.
     */
    public void logException(Throwable throwable) {
        if (!disabled) {
            Log.e("CrashlyticsCore", "Non-fatal exception", throwable);
        }
    }

    public static class Builder {
        private boolean disabled;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
