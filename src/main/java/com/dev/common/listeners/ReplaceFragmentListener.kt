/*
 * Navigation contract for moving from a FragmentNavKeys screen to another screen or an activity,
 * with optional generic data.
 */
package com.dev.common.listeners

import com.dev.common.data.FragmentNavKeys

interface ReplaceFragmentListener {
    fun <T> replace(currentFragment: FragmentNavKeys, nextFragment: FragmentNavKeys, data: T?)
    fun <T> toActivity(currentFragment: FragmentNavKeys, data: T?, finishPrevious: Boolean)
}
