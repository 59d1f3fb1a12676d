/*
 * Declares a single no-argument callback for reporting a user interaction.
 */
package com.dev.common

interface UserInterationListener {

    fun onUserInteraction()
}
