package com.dev.common.utils.custom

import com.dev.common.utils.AppException

/**
 * One state of a request as the repositories post it: loading, success with its data, or an error
 * with its message and exception.
 */
data class Resource<out T>(
    val status: Status,
    val data: T?,
    val message: String?,
    val exception: AppException? = null
) {
    companion object {
        fun <T> loading(data: T?): Resource<T> = Resource(Status.LOADING, data, null)

        fun <T> success(data: T?): Resource<T> = Resource(Status.SUCCESS, data, null)

        fun <T> error(message: String?, data: T?, exception: AppException?): Resource<T> =
            Resource(Status.ERROR, data, message, exception)
    }
}
