/*
 * Shows a splash layout and, after a 1.5 second delay, sends the user to the dashboard if an auth
 * key is stored or to the login screen if not. Crashlytics is started through Fabric before the
 * layout is set.
 */
package com.evrania.telehealth.patient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.evrania.telehealth.R;
import com.evrania.telehealth.prefs.SessionPrefs;
import com.evrania.telehealth.patient.activity.dashboard.DOCDashboardActivity;

import io.fabric.sdk.android.Fabric;

public final class DOCSplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_splash_screen);
        // Created on the main thread in onCreate, so the Runnable runs on the UI thread, where
        // starting activities is allowed.
        new Handler().postDelayed(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                try {
                    // a stored auth key means the user is already signed in
                    String authToken = SessionPrefs.instance.loadValue(DOCSplashActivity.this, "auth_key", "");
                    // A missing key loads as the "" default and an empty value counts as signed
                    // out, so both lead to the login screen.
                    if (authToken != null && authToken.length() > 0) {
                        DOCSplashActivity.this.startActivity(new Intent(DOCSplashActivity.this, DOCDashboardActivity.class));
                        // Finishing in both branches keeps Back from returning to the splash
                        // screen.
                        DOCSplashActivity.this.finish();
                    } else {
                        DOCSplashActivity.this.startActivity(new Intent(DOCSplashActivity.this, DOCLoginActivity.class));
                        DOCSplashActivity.this.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1500);
    }
}
