/*
 * A GridLayoutManager that picks its span count from a target column width instead of a fixed
 * count. It starts with one span, and the constructor records the width in pixels and marks it as
 * changed. On the next layout pass, the span count is recomputed from the available space. The two
 * extension functions convert dp values to pixels using the system display metrics.
 */
package com.dev.common.utils

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import androidx.annotation.DimenRes
import androidx.annotation.Px
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max

class AutofitLayoutManager(
    context: Context,
    @DimenRes colWidthRes: Int,
    orientation: Int = RecyclerView.VERTICAL,
    reverseLayout: Boolean = false,
) : GridLayoutManager(context, 1, orientation, reverseLayout) {

    private var colWidth: Int = 0
    private var colWidthChanged = false

    init {
        val colWidthPx = context.resources.getDimensionPixelSize(colWidthRes)
        // A dimension that resolves to zero or less falls back to 48dp, so the division in
        // onLayoutChildren never uses zero.
        setColWidth(if (colWidthPx > 0) colWidthPx else 48f.dpToPx())
    }


    private fun setColWidth(value: Int) {
        // The value is ignored unless it is positive and differs from the current width, so an
        // identical width does not force a recompute.
        if (value > 0 && value != colWidth) {
            colWidth = value
            colWidthChanged = true
        }
    }


    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State) {
        // The span count is only recomputed after a width change, and the flag is then cleared so
        // later layouts reuse it.
        if (colWidthChanged && colWidth > 0) {
            val totalSpace = when (orientation) {
                RecyclerView.VERTICAL -> width - paddingRight - paddingLeft
                else -> height - paddingTop - paddingBottom
            }
            // For example, 1080px of usable width and 300px columns give 1080 / 300 = 3 spans.
            // Usable space narrower than one column still yields 1 span.
            spanCount = max(1, totalSpace / colWidth)
            colWidthChanged = false
        }
        super.onLayoutChildren(recycler, state)
    }

}

fun <T : Number> T.dpToPxF(): Float {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), Resources.getSystem().displayMetrics)
}

@Px
fun <T : Number> T.dpToPx(): Int {
    // Truncates toward zero, so 1.9px becomes 1.
    return dpToPxF().toInt() }
