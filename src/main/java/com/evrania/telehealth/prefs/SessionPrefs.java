/*
 * Keeps the patient profile and other string settings in one private SharedPreferences file whose
 * name comes from PatientConfig.CurrentSession. The profile is stored as Gson JSON under the key
 * user_info. Every write opens a fresh editor and calls commit, which writes synchronously before
 * returning.
 */
package com.evrania.telehealth.prefs;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrania.telehealth.patient.config.PatientConfig;
import com.evrania.telehealth.patient.model.PatientProfile;
import com.google.gson.Gson;

public final class SessionPrefs {
    public static final SessionPrefs instance = new SessionPrefs();

    private SessionPrefs() {
    }


    private SharedPreferences.Editor getEditor(Context c) {
        return getPreferences(c).edit();
    }

    private SharedPreferences getPreferences(Context c) {
        return c.getSharedPreferences(
                PatientConfig.CurrentSession.getPrefsName(),
                Context.MODE_PRIVATE);
    }

    /**
     * When nothing is stored or the stored text is empty, returns a new empty PatientProfile
     * rather than null; otherwise it parses the JSON back with Gson.
     */
    public final PatientProfile getUser(Context c) {
        if (c == null) Intrinsics.throwNpe();
        String p = this.getPreferences(c).getString("user_info", "");
        if (p != null && p.length() != 0)
            return new Gson().fromJson(p, PatientProfile.class);

        return new PatientProfile();
    }

    public final void saveUser(Context c, PatientProfile u) {
        Intrinsics.checkParameterIsNotNull(c, "c");
        SharedPreferences.Editor e = getEditor(c);
        // A null profile removes the user_info key instead of storing anything, which clears the
        // stored user without touching other keys.
        if (u == null)
            e.remove("user_info");
        else
            e.putString("user_info", new Gson().toJson(u));

        e.commit();
    }
    public final void saveValue(Context c, String key, String value) {
        Intrinsics.checkParameterIsNotNull(c, "c");
        Intrinsics.checkParameterIsNotNull(key, "key");
        Intrinsics.checkParameterIsNotNull(value, "value");
        SharedPreferences.Editor e = getEditor(c);

        e.putString(key, value);
        e.commit();
    }

    /**
     * Returns dv when key has no stored value.
     */
    public final String loadValue(Context c, String key, String dv) {
      Intrinsics.checkParameterIsNotNull(c, "c");
        Intrinsics.checkParameterIsNotNull(key, "key");
        Intrinsics.checkParameterIsNotNull(dv, "dv");
        return getPreferences(c).
                getString(key, dv);
    }


    /**
     * Removes every key in the preferences file, the stored profile included.
     */
    public final void clearAll(Context c) {
        Intrinsics.checkParameterIsNotNull(c, "c");
        SharedPreferences.Editor e = getEditor(c);

        e.clear();
        e.commit();
    }
}
