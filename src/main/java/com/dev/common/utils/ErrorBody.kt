/*
 * Error payload whose constructor arguments overwrite the defaults for code, message, success flag
 * and errors, including when an argument is null. status_name and result_code are never set here
 * and keep "Error" and 0.
 */
package com.dev.common.utils

class ErrorBody(
    status_code: Int?,
    status_message: String?,
    success: Boolean?,
    message: String?,
    errors: Any?
)  {
    var status_message: String? = "Error"
    var status_code: Int? = 0
    var status_name: String? = "Error"
    var success: Boolean? = false
    var message: String? = "Error"
    var result_code: Int? = 0
    var errors: Any? = null

    init {
        this.status_code = status_code
        this.status_message = status_message
        this.success= success
        this.message=message
        this.errors=errors
    }
}
