/*
 * Extensions for inflating a layout inside a ViewGroup without attaching it, and for installing a
 * SafeClickListener as the view's click listener, with or without a duration argument.
 */
package com.dev.common.data

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.dev.common.utils.SafeClickListener

fun ViewGroup.inflate(@LayoutRes layout: Int): View {
    // attachToRoot is false, so the parent only supplies layout params and the caller must add the
    // view.
    return LayoutInflater.from(context).inflate(layout, this, false)
}

fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
    val safeClickListener = SafeClickListener {
        onSafeClick(it)
    }
    // Replaces any click listener already set on the view.
    setOnClickListener(safeClickListener)
}
fun View.setSafeOnClickListener(duration: Int, onSafeClick: (View) -> Unit) {
    val safeClickListener = SafeClickListener(duration) {
        onSafeClick(it)
    }
    setOnClickListener(safeClickListener)
}
