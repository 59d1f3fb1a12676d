/*
 * Holds the views of one payment row; PaymentsAdapter fills them while binding, and a tap anywhere
 * on the row passes its adapter position to the click callback.
 */
package com.dev.common.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dev.common.R
import com.dev.common.utils.OnRecyclerViewItemClick

import java.lang.ref.WeakReference

class PaymentsItemViewHolder(itemView: View, lst: OnRecyclerViewItemClick) :
    RecyclerView.ViewHolder(itemView), View.OnClickListener{
    /**
     * Held weakly, so a tap after the listener is collected is silently dropped.
     */
    private val listenerWeakReference = WeakReference(lst)
    var itemVew: View = itemView
    var category: TextView = itemView.findViewById(R.id.txt_request_category)
    var date: TextView = itemView.findViewById(R.id.txt_request_date)
    var imageStatus: ImageView = itemView.findViewById(R.id.img_request_status)
    var receiver: TextView = itemView.findViewById(R.id.txt_receiver)
    var status: TextView = itemView.findViewById(R.id.txt_request_status)
    var amount: TextView = itemView.findViewById(R.id.txt_request_amount)

    init {
        itemView.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Passes NO_POSITION (-1) if the row is no longer bound to an item.
        listenerWeakReference.get()?.onClickListener(adapterPosition)
    }

}
