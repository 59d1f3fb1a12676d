/*
 * Pairs a phone verification code with the Firebase resend token; either one may be null.
 */
package com.dev.common.models.oauth

import com.google.firebase.auth.PhoneAuthProvider

class FirebaseCode(
    var code: String?,
    var resendToken: PhoneAuthProvider.ForceResendingToken?
)
