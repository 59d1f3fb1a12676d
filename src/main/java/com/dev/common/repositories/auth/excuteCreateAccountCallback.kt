/*
 * Supplies a Retrofit callback that routes create-account replies and failures to the repository's
 * handlers under CREATE_PROFILE.
 */
package com.dev.common.repositories.auth

import com.dev.common.models.oauth.Oauth
import com.dev.common.utils.FailureUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A custom getter, so each read builds a new callback object.
 */
val OauthRepository.excuteCreateAccountCallback get() =   object : Callback<Oauth> {
    override fun onResponse(call: Call<Oauth>?, response: Response<Oauth>?) {
        onResponse(response, OauthRepository.Observable.CREATE_PROFILE)
    }
    override fun onFailure(call: Call<Oauth>?, t: Throwable?) {
        onFailure( OauthRepository.Observable.CREATE_PROFILE,t, FailureUtils().parseError(call,t))
    }
}
