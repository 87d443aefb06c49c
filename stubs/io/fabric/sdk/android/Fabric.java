/*
 * Stands in for Fabric, the crash-reporting SDK's kit registry, which no registry serves.
 * It only keeps the kits it was given; it reports nothing and changes no behaviour of the app.
 */
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public final class Fabric {

    private final Crashlytics[] kits;

    private Fabric(Crashlytics[] kits) {
        this.kits = kits;
    }

    /** Starts the stand-in with the given kits and returns it. */
    public static Fabric with(Context context, Crashlytics... kits) {
        return new Fabric(kits);
    }
}
