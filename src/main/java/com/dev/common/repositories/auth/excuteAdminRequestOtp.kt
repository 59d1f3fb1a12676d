/*
 * Queues the admin OTP request for the profile carried by an Oauth and forwards the reply or
 * failure to the repository's handlers under REQUEST_OTP; the suspend function returns once the
 * call is enqueued, not when it completes.
 */
package com.dev.common.repositories.auth

import com.dev.common.models.oauth.Oauth
import com.dev.common.models.oauth.Profile
import com.dev.common.utils.FailureUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import unnamed.RequestService

internal suspend fun OauthRepository.excuteAdminRequestOtpCoroutine(parameters: Oauth){
    // Authorizes with the profile's own token rather than getToken(), and the cast below throws if
    // the profile is null.
    RequestService.getService(
        parameters.profile?.token,context
    ).adminRequestOtp(parameters.profile as Profile)
        .enqueue(object : Callback<Oauth> {
            override fun onResponse(
                call: Call<Oauth>?,
                response: Response<Oauth>?
            ) {
                onResponse(response,OauthRepository.Observable.REQUEST_OTP)
            }
            override fun onFailure(
                call: Call<Oauth>?,
                t: Throwable?
            ) {
            onFailure( OauthRepository.Observable.REQUEST_OTP,t, FailureUtils().parseError(call,t))
        }
    })
}
