package com.dev.common.utils.textWatchers

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.dev.common.utils.Validator

/**
 * Marks the field while its text is not a valid name (for example one with digits).
 */
class NameTextWatcher(private val editText: EditText) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        editText.error = Validator.nameError(s?.toString()?.trim() ?: "")
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
