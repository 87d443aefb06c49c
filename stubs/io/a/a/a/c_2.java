/*
 * Stands in for the crash-reporting SDK's start call (its kit registry), which no registry serves.
 * It only keeps the kits it was given; it reports nothing and changes no behaviour of the app.
 */
package io.a.a.a;

import android.content.Context;

import com.crashlytics.android.a_2;

public final class c_2 {

    private final a_2[] kits;

    private c_2(a_2[] kits) {
        this.kits = kits;
    }

    /** Starts the stand-in with the given kits and returns it. */
    public static c_2 a(Context context, a_2... kits) {
        return new c_2(kits);
    }
}
