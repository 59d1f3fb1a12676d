package com.dev.common.repositories.auth

import com.dev.common.models.oauth.DepartmentsResponse
import com.dev.common.repositories.auth.OauthRepository.Observable
import com.dev.common.utils.FailureUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import unnamed.RequestService

suspend fun OauthRepository.excuteDepartments() {
    // enqueue returns at once, so this function ends before any reply. Results reach observers
    // only through the DEPARTMENT-tagged callbacks, never as a return value.
    RequestService.getService(token, context).departments().enqueue(object : Callback<DepartmentsResponse> {

        override fun onFailure(call: Call<DepartmentsResponse>?, t: Throwable?) {
            onFailure(Observable.DEPARTMENT, t, FailureUtils().parseError(call, t))
        }

        override fun onResponse(call: Call<DepartmentsResponse>?, response: Response<DepartmentsResponse>?) {
            onResponseDepartments(response, Observable.DEPARTMENT)
        }
    })
}
