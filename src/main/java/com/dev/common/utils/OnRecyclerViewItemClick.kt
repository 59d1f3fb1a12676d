/*
 * Callbacks for a tap or a long press on a list item, identified by its position.
 */
package com.dev.common.utils

interface OnRecyclerViewItemClick {
    fun onClickListener(position: Int)
    fun onLongClickListener(position: Int)
}
