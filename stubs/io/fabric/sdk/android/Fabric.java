// Stand-in for Fabric's kit start-up: the crash-reporting service is not served here. It only keeps
// the kits that the app started, so that they can be found again.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Object[] kits = {};

    public static void with(Context context, Object... kits) {
        // Each call replaces all kits, unlike real Fabric, which keeps the set-up of its first
        // call.
        Fabric.kits = kits;
    }

    public static <T> T getKit(Class<T> type) {
        for (Object kit : kits) {
            if (type.isInstance(kit)) {
                return type.cast(kit);
            }
        }
        return null;
    }
}
