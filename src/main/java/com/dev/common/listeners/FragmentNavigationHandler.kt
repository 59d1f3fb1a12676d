/*
 * Contract for a single onNavigateNext call that returns a Boolean.
 */
package com.dev.common.listeners

interface FragmentNavigationHandler {
    fun onNavigateNext(): Boolean
}
