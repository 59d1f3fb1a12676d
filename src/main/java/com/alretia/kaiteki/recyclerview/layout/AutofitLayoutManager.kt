/*
 * Lays out a grid whose span count is the space across the scroll direction divided by a minimum
 * column width. Each layout pass recomputes spanCount only when that width or the view size
 * differs from the last computation, then runs GridLayoutManager's normal layout.
 */
package com.alretia.kaiteki.recyclerview.layout

import android.content.Context
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dev.common.utils.dpToPx
import kotlin.math.max

/**
 * Starts with one span; the real count is set on the first layout pass, once the view has a size.
 */
class AutofitLayoutManager(
    context: Context,
    @DimenRes colWidthRes: Int,
    orientation: Int = RecyclerView.VERTICAL,
    reverseLayout: Boolean = false
) : GridLayoutManager(context, 1, orientation, reverseLayout) {
    private var colWidth = 0
    private var colWidthChanged = false
    private var spannedWidth = 0
    private var spannedHeight = 0

    init {
        var minColWidth = context.resources.getDimensionPixelSize(colWidthRes)
        // A resource of zero or less falls back to 48dp converted to pixels.
        if (minColWidth <= 0) minColWidth = 48f.dpToPx()
        setColWidth(minColWidth)
    }

    private fun setColWidth(value: Int) {
        if (value > 0 && value != colWidth) {
            colWidth = value
            colWidthChanged = true
        }
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State) {
        if ((colWidthChanged || width != spannedWidth || height != spannedHeight) && colWidth > 0) {
            val totalSpace = if (orientation == VERTICAL) {
                width - paddingRight - paddingLeft
            } else {
                height - paddingTop - paddingBottom
            }
            // Example: a vertical list 1080px wide with 24px padding on each side and a 300px
            // column gives 1032 / 300 = 3 spans; space narrower than one column still yields 1.
            spanCount = max(1, totalSpace / colWidth)
            // Cleared so later layout passes keep the computed span count until the size changes.
            colWidthChanged = false
            spannedWidth = this.width
            spannedHeight = height
        }
        super.onLayoutChildren(recycler, state)
    }
}
