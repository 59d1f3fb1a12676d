/*
 * Checks form fields and sets or clears each field's error. The text watchers reuse the same
 * nameError and passwordError rules, so live marking and submit checks agree.
 */
package com.dev.common.utils

import android.util.Patterns
import android.widget.EditText

/**
 * Field checks for the forms. A field that fails gets its error set and the check returns false
 * (isNull returns true).
 */
object Validator {
    const val MIN_PASSWORD_LENGTH = 6
    /**
     * Letters of any script, space, dot, apostrophe and hyphen, so "Anne-Marie O'Neil" passes and
     * "R2" fails.
     */
    private val NAME = Regex("^[\\p{L} .'-]+$")

    /**
     * A null field or null text counts as empty, and surrounding spaces are dropped.
     */
    fun getText(editText: EditText?): String = editText?.text?.toString()?.trim() ?: ""

    fun isNull(editText: EditText?): Boolean {
        if (getText(editText).isEmpty()) {
            editText?.error = "Required"
            return true
        }
        return false
    }

    fun nameError(text: String): String? = when {
        text.isEmpty() -> "Required"
        !NAME.matches(text) -> "Use letters only"
        else -> null
    }

    fun passwordError(text: String): String? =
        if (text.length < MIN_PASSWORD_LENGTH) "At least $MIN_PASSWORD_LENGTH characters" else null

    fun isValidName(editText: EditText?): Boolean = check(editText, nameError(getText(editText)))

    /**
     * The password is not trimmed, so spaces count toward the six characters.
     */
    fun isValidPassword(editText: EditText?): Boolean =
        check(editText, passwordError(editText?.text?.toString() ?: ""))

    fun isValidEmail(editText: EditText?): Boolean {
        val text = getText(editText)
        return check(editText, if (Patterns.EMAIL_ADDRESS.matcher(text).matches()) null else "Enter a valid email")
    }

    /**
     * A null error clears any earlier mark on the field.
     */
    private fun check(editText: EditText?, error: String?): Boolean {
        editText?.error = error
        return error == null
    }
}
