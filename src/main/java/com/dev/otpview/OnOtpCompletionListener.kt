/*
 * Called with the entered text once an OtpView reaches its itemCount.
 */
package com.dev.otpview

interface OnOtpCompletionListener {
    fun onOtpCompleted(otp: String)
}
