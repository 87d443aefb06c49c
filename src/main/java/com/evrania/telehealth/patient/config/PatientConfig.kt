package com.evrania.telehealth.patient.config

import android.Manifest

/** Settings shared by the patient screens. */
class PatientConfig {

    companion object CurrentSession {

        /** The preferences file of the session. */
        val prefsName = "telehealth_session"

        /** The "%s-%s-%s" text the date pickers build. */
        val pickerFormat = "yyyy-M-d"

        val apiDateFormat = "yyyy-MM-dd"

        val displayDateFormat = "MM/dd/yyyy"

        val cameraPermission = Manifest.permission.CAMERA

        val storagePermission = Manifest.permission.READ_EXTERNAL_STORAGE

        val mediaPermission = Manifest.permission.READ_MEDIA_IMAGES

        /** The dashboard header title. */
        val header = "Dashboard"

        /** Menu indexes, in the order of the menu_items array. */
        fun appointmentsMenuId() = 0

        fun historyMenuId() = 1

        fun settingsMenuId() = 2

        fun logoutMenuId() = 3

        /** The getUserProfile request id; no request path hashes to it. */
        fun getId() = "users/profile".hashCode()
    }
}
