package com.evrania.telehealth;

import static org.junit.Assert.assertTrue;

import com.evrania.telehealth.patient.activity.DOCLoginActivity;
import com.evrania.telehealth.patient.activity.dashboard.DOCDashboardActivity;

import org.junit.Test;

/** Job 1: the splash opens login without a stored session and the dashboard with one. */
public class SplashTest extends AppDriver {

    @Test
    public void opensLoginWithoutSession() {
        assertTrue(launch() instanceof DOCLoginActivity);
    }

    @Test
    public void opensDashboardWithSession() {
        signedIn("Ada", "Stone");
        assertTrue(launch() instanceof DOCDashboardActivity);
    }
}
