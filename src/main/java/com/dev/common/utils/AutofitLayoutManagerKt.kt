@file:JvmName("AutofitLayoutManagerKt")

package com.dev.common.utils

import android.content.res.Resources
import android.util.TypedValue
import androidx.annotation.Px

fun <T : Number> T.dpToPxF(): Float {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), Resources.getSystem().displayMetrics)
}

@Px
fun <T : Number> T.dpToPx(): Int {
    // Truncates rather than rounds: 10dp at density 2.625 is 26.25, returned as 26.
    return dpToPxF().toInt() }
