/*
 * Opens an editor, runs the block on it, then applies the changes asynchronously.
 */
package com.dev.common.data

import android.content.SharedPreferences

fun SharedPreferences.edit(block: (SharedPreferences.Editor) -> Unit) {
    edit().apply(block).apply()
}
