// Stand-in for Crashlytics, whose crash-reporting service is not served here: once Fabric has
// started it, reports go to the core (logcat); before that every call throws.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;

public class Crashlytics {
    private final CrashlyticsCore core;

    private Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    private static CrashlyticsCore core() {
        Crashlytics kit = Fabric.getKit(Crashlytics.class);
        if (kit == null) {
            throw new IllegalStateException("Crashlytics must be started with Fabric.with first");
        }
        return kit.core;
    }

    /**
     * Here the message goes to the core, which writes only to logcat; real Crashlytics also keeps
     * it for reports sent to its service.
     */
    public static void log(int priority, String tag, String msg) {
        core().log(priority, tag, msg);
    }

    public static void logException(Throwable throwable) {
        core().logException(throwable);
    }

    public static class Builder {
        private CrashlyticsCore core = new CrashlyticsCore.Builder().build();

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core);
        }
    }
}
