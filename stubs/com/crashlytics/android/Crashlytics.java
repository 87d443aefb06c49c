/*
 * Stands in for the Crashlytics kit handed to Fabric.with; the SDK is served by no
 * registry. It holds nothing and does nothing, so it changes no behaviour of the app.
 */
package com.crashlytics.android;

public final class Crashlytics {
}
