/*
 * An edit field that watches its own text and calls the registered listener when the length equals
 * itemCount.
 */
package com.dev.otpview

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * A code field that tells its listener once itemCount characters are entered.
 */
class OtpView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatEditText(context, attrs) {
    /**
     * This value only decides when completion fires; it does not limit how many characters can be
     * typed.
     */
    var itemCount = 4
    private var listener: OnOtpCompletionListener? = null

    init {
        addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // This fires on every change that leaves exactly itemCount characters, so deleting
                // from 5 back to 4 fires again.
                if (s != null && s.length == itemCount) listener?.onOtpCompleted(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    fun setOtpCompletionListener(listener: OnOtpCompletionListener?) {
        this.listener = listener
    }
}
