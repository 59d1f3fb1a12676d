/*
 * Queues the admin password update with the given Profile, authorized by getToken(), and hands the
 * Retrofit reply or failure to the repository's handlers under UPDATE_PASSWORD. The suspend
 * function does not wait, so results arrive only through this callback.
 */
package com.dev.common.repositories.auth

import com.dev.common.models.oauth.Oauth
import com.dev.common.models.oauth.Profile
import com.dev.common.utils.FailureUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import unnamed.RequestService

internal suspend fun OauthRepository.excuteAdminUpdatePasswordCoroutine(outh: Profile){
    RequestService.getService(getToken(),context)
        .adminUpdatePassword(outh)
        .enqueue(object : Callback<Oauth> {
            override fun onResponse(
                call: Call<Oauth>?,
                response: Response<Oauth>?
            ) {
            onResponse(response, OauthRepository.Observable.UPDATE_PASSWORD)
            }

            override fun onFailure(
                call: Call<Oauth>?,
                t: Throwable?
            ) {
            // Both the raw throwable and its parsed form are passed on.
            onFailure(OauthRepository.Observable.UPDATE_PASSWORD, t, FailureUtils().parseError(call,t))
        }
    })
}
