/*
 * Fixed set of keys for onboarding steps and a profile fragment.
 */
package com.dev.common.data

enum class FragmentNavKeys {
    ONBOARD_LOGIN,
    ONBOARD_REQUEST_0TP,
    ONBOARD_CONFIRM_OTP,
    ONBOARD_CONFIRM_OTP_LOGIN,
    ONBOARD_NEW_PASSWORD,
    ONBOARD_REGISTER,
    ProfileFragment

}
