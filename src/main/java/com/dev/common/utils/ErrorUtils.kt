/*
 * Converts a Retrofit response into an AppException. A successful response with an Oauth body is
 * copied field by field into an ErrorBody, and any other successful body is cast to ErrorBody. An
 * unsuccessful response has its error body parsed as JSON with Gson. If the first attempt throws,
 * the error body is parsed instead. The resulting status_message, message and errors fill the
 * exception. Any failure along the way ends in a generic AppException carrying only a fixed
 * message.
 */
package com.dev.common.utils

import com.dev.common.models.oauth.Oauth
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import retrofit2.Response

class ErrorUtils {
    fun <T> parseError(response: Response<T>): AppException {
        return try {
            val gson = Gson()
            val type = object : TypeToken<ErrorBody?>() {}.type
            val errorResponse: ErrorBody? = try {
                if (response.isSuccessful && response.body() != null) {
                    when (response.body()) {
                        is Oauth -> {
                            val res = response.body() as? Oauth
                            ErrorBody(
                                res?.statusCode,
                                res?.statusMessage,
                                res?.success,
                                res?.message,
                                res?.errors
                            )
                        }
                        else -> response.body()?.cast<ErrorBody>()
                    }
                } else
                    gson.fromJson(
                        response.errorBody()!!.charStream(),
                        type
                    )
            } catch (e: Exception) {
                // Reads the raw error body. If it is null or not valid JSON, the exception
                // propagates to the outer catch.
                gson.fromJson(
                    response.errorBody()!!.charStream(),
                    type
                )
            }

            if (errorResponse?.errors != null) {
                // Only a List value is passed on as the errors list, and the elements are not
                // checked to be strings. Any other errors value, such as an object, is dropped and
                // replaced with null.
                if (errorResponse.errors is List<*>)
                    AppException(
                        errorResponse.status_message,
                        errorResponse.message,
                        errorResponse.errors.cast<List<String>>()
                    )
                else
                    AppException(
                        errorResponse.status_message,
                        errorResponse.message,
                        null
                    )
            } else {
                AppException(errorResponse?.status_message, errorResponse?.message, null)
            }
        } catch (e: Exception) {
            AppException("Encountered an error while loading data")
        }
    }

    private inline fun <reified T> Any?.cast() = this as T

}
