/*
 * The three request states, each with a readable label for display.
 */
package com.dev.common.utils.custom

enum class Status(val text: String) {
    LOADING("Loading"), SUCCESS("Success"), ERROR("Error")
}
