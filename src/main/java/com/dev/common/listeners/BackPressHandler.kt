/*
 * Contract for a component that receives back presses and returns a Boolean.
 */
package com.dev.common.listeners

interface BackPressHandler {
    fun onBackPressed(): Boolean
}
