package com.dev.common.utils

import retrofit2.Call

/**
 * Turns a call that got no HTTP reply into the AppException the repositories post.
 */
class FailureUtils {
    fun <T> parseError(call: Call<T>?, t: Throwable?): AppException =
        AppException(t?.javaClass?.simpleName, t?.message ?: "Encountered an error while loading data")
}
