/*
 * Holds the views of one notification row and turns a tap anywhere on the row into a callback
 * carrying that row's adapter position.
 */
package com.dev.common.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dev.common.R
import com.dev.common.utils.OnRecyclerViewItemClick

import java.lang.ref.WeakReference

class NotificationItemViewHolder(itemView: View, lst: OnRecyclerViewItemClick) :
    RecyclerView.ViewHolder(itemView), View.OnClickListener{
    /**
     * Weak, so the holder does not keep the listener alive; once it is collected, taps do nothing.
     */
    private val listenerWeakReference = WeakReference(lst)
    var itemVew: View = itemView
    var title: TextView = itemView.findViewById(R.id.title)
    var message: TextView = itemView.findViewById(R.id.message)
    var date: TextView = itemView.findViewById(R.id.date)
    var imgReceived: ImageView = itemView.findViewById(R.id.done)
    var imgRead: ImageView = itemView.findViewById(R.id.done_all)
    var day: TextView = itemView.findViewById(R.id.day)
    var month: TextView = itemView.findViewById(R.id.month)
    var year: TextView = itemView.findViewById(R.id.year)

    init {
        itemView.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // adapterPosition is NO_POSITION (-1) while the row is not bound to an item, and the
        // listener receives that value unchanged.
        listenerWeakReference.get()?.onClickListener(adapterPosition)
    }

}
