/*
 * Callback contract offering positive, negative and neutral hooks, none taking arguments.
 */
package com.dev.common.listeners

interface OnViewItemClick {
     fun onPositiveClick()
     fun onNegativeClick()
    fun onNeutral()
}
