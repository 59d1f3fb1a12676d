/*
 * Queues the admin profile update for the profile inside an Oauth and forwards the result to the
 * repository under UPDATE_PROFILE; nothing is awaited, so completion is seen only through
 * onResponse or onFailure.
 */
package com.dev.common.repositories.auth

import com.dev.common.models.oauth.Oauth
import com.dev.common.utils.FailureUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import unnamed.RequestService

internal suspend fun OauthRepository.excuteAdminUpdateProfileCoroutine(parameters: Oauth){
    RequestService.getService(getToken(),context)
        .adminUpdateProfile(parameters.profile!!)
        .enqueue(object : Callback<Oauth> {
            override fun onResponse(
                call: Call<Oauth>?,
                response: Response<Oauth>?
            ) {
            onResponse(response, OauthRepository.Observable.UPDATE_PROFILE)
            }
            override fun onFailure(
                call: Call<Oauth>?,
                t: Throwable?
            ) {
            onFailure(OauthRepository.Observable.UPDATE_PROFILE, t, FailureUtils().parseError(call, t))
        }
    })
}
