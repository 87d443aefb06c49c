/*
 * Accepts an email only when the whole string matches the platform's EMAIL_ADDRESS pattern.
 */
package com.evrania.telehealth.util

import android.util.Patterns

/** Checks email addresses. */
object EmailValidator {

    fun isValid(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }
}
