/*
 * Single no-argument callback invoked when a reload is requested.
 */
package com.dev.common.utils

interface OnReloadClick {
    fun onClickListener()
}
