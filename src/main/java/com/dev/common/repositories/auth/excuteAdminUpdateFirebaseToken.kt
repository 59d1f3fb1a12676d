/*
 * Sends a Profile to the admin Firebase-token update endpoint, authorized by getToken(), and
 * reports the outcome under UPDATE_FIREBASETOKEN. Unlike the other admin calls, both callback
 * paths log what they receive under one tag before forwarding it, and the function returns as soon
 * as the call is enqueued.
 */
package com.dev.common.repositories.auth

import com.dev.common.models.oauth.Oauth
import com.dev.common.models.oauth.Profile
import com.dev.common.utils.FailureUtils
import com.dev.common.utils.Logs
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import unnamed.RequestService

internal suspend fun OauthRepository.excuteAdminUpdateFirebaseTokenCoroutine(profile: Profile) {
    RequestService.getService(getToken(),context)
        .adminupdateFirebaseToken(profile)
        .enqueue(object :Callback<Oauth>{
            override fun onFailure(call: Call<Oauth>?, t: Throwable?) {
                // Logging comes first, so the throwable is recorded before it is parsed.
                Logs.d("FirebaseFcmHasBeenUpdated",t)
                onFailure( OauthRepository.Observable.UPDATE_FIREBASETOKEN,t, FailureUtils().parseError(call,t))
            }
            override fun onResponse(
                call: Call<Oauth>?,
                response: Response<Oauth>? ) {
                Logs.d("FirebaseFcmHasBeenUpdated",response)
                onResponse(response,OauthRepository.Observable.UPDATE_FIREBASETOKEN)
            }
    })
}
