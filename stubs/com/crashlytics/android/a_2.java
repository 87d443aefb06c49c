/*
 * Stands in for the crash-reporting kit handed to io.a.a.a.c_2.a; the SDK is served by no
 * registry. It holds nothing and does nothing, so it changes no behaviour of the app.
 */
package com.crashlytics.android;

public final class a_2 {
}
