/*
 * Fallback view holder for lists that BaseRecyclerAdapter cannot classify; it keeps the click
 * listener only through a weak reference and its bind does nothing.
 */
package com.dev.common.common.ui.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dev.common.utils.OnRecyclerViewItemClick
import java.lang.ref.WeakReference

class BaseViewHolder(itemView: View, listener: OnRecyclerViewItemClick) :
    RecyclerView.ViewHolder(itemView), BaseRecyclerAdapter.Binder<Any>  {

    private val listenerWeakReference = WeakReference(listener)

    override fun bind(data: Any) {
    }
}
