/*
 * Re-checks the password on each edit and sets or clears the field's error.
 */
package com.dev.common.utils.textWatchers

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.dev.common.utils.Validator

/**
 * Marks the field while the password is shorter than Validator's minimum.
 */
class PasswordTextWatcher(private val editText: EditText) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        // Untrimmed text, as in isValidPassword, so both give the same verdict; a null error
        // clears the mark.
        editText.error = Validator.passwordError(s?.toString() ?: "")
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
