/*
 * Exception that carries an optional error type, message and list of error strings. The
 * constructors set progressively more of these fields, and any field left out stays null. Each
 * constructor also passes the message to Exception, so the standard message matches errorMessage.
 */
package com.dev.common.utils

class AppException : Exception {
    var errorType: String? = null
    var errorMessage: String? = null
    var errors: List<String>? = null

    constructor(errorMessage: String?) : super(errorMessage) {
        this.errorMessage = errorMessage
    }

    constructor(errorType: String?, errorMessage: String?) : super(errorMessage) {
        this.errorType = errorType
        this.errorMessage = errorMessage
    }

    constructor(errorType: String?, errorMessage: String?,errors: List<String>?) : super(errorMessage) {
        this.errorType = errorType
        this.errorMessage = errorMessage
        this.errors = errors
    }
}
