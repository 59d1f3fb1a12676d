/*
 * Binds one SalaryAdvanceRequest into a list row. The row shows the created date, the status name
 * and the requested amount with a currency suffix, and gets a colour and icon picked by exact
 * match on statusName. A tap reports the holder's adapter position to an OnRecyclerViewItemClick
 * that is held only through a weak reference.
 */
package com.dev.common.view.salaryAdvance

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dev.common.R
import com.dev.common.common.ui.adapters.BaseRecyclerAdapter
import com.dev.common.models.advance.SalaryAdvanceRequest
import com.dev.common.utils.CommonUtils
import com.dev.common.utils.OnRecyclerViewItemClick

import java.lang.ref.WeakReference

class SalaryAdvanceRequestItemViewHolder(itemView: View, listener: OnRecyclerViewItemClick) :
    RecyclerView.ViewHolder(itemView), BaseRecyclerAdapter.Binder<SalaryAdvanceRequest> {

    /**
     * Weak, so the holder does not keep the listener alive. Once the listener is collected, taps
     * are silently ignored.
     */
    private val listenerWeakReference: WeakReference<OnRecyclerViewItemClick>

    init {
        this.listenerWeakReference = WeakReference(listener)
    }

    override fun bind(data: SalaryAdvanceRequest) {
        itemView.findViewById<TextView>(R.id.txt_request_date).text = CommonUtils().getDisplayDateTime(data.createdAt)
        itemView.findViewById<TextView>(R.id.txt_request_status).text = data.statusName
        // For example, a requestedAmount of "1000" is shown as "1000 " followed by the
        // R.string.ksh text.
        itemView.findViewById<TextView>(R.id.txt_request_amount).text = data.requestedAmount + " " + itemView.context.getString(R.string.ksh)

        // Each check compares against the companion constants exactly. A status that matches none
        // of them leaves the text colour and icon as they were, which on a recycled holder means
        // the values from the row it showed before.
        if (data.statusName == PENDING_STATE) {
            itemView.findViewById<TextView>(R.id.txt_request_status).setTextColor(itemView.context.resources.getColor(R.color.blue))
            CommonUtils().loadImageDrawable(itemView.context, itemView.context.resources.getDrawable(R.drawable.petty_cash_pending), itemView.findViewById<ImageView>(R.id.img_request_status))
        }

        if (data.statusName == APPROVED_STATE) {
            itemView.findViewById<TextView>(R.id.txt_request_status).setTextColor(itemView.context.resources.getColor(R.color.green))
            CommonUtils().loadImageDrawable(itemView.context, itemView.context.resources.getDrawable(R.drawable.petty_cash_approved), itemView.findViewById<ImageView>(R.id.img_request_status))
        }

        if (data.statusName == DISBURSED_STATE) {
            itemView.findViewById<TextView>(R.id.txt_request_status).setTextColor(itemView.context.resources.getColor(R.color.green))
            CommonUtils().loadImageDrawable(itemView.context, itemView.context.resources.getDrawable(R.drawable.petty_cash_disbursed), itemView.findViewById<ImageView>(R.id.img_request_status))
        }


        if (data.statusName == REJECTED_STATE) {
            itemView.findViewById<TextView>(R.id.txt_request_status).setTextColor(itemView.context.resources.getColor(R.color.red))
            CommonUtils().loadImageDrawable(itemView.context, itemView.context.resources.getDrawable(R.drawable.petty_cash_rejected), itemView.findViewById<ImageView>(R.id.img_request_status))
        }

        // Cancelled requests reuse the rejected icon and red colour, so in the list they differ
        // from rejected ones only by their text.
        if (data.statusName == CANCELLED_STATE) {
            itemView.findViewById<TextView>(R.id.txt_request_status).setTextColor(itemView.context.resources.getColor(R.color.red))
            CommonUtils().loadImageDrawable(itemView.context, itemView.context.resources.getDrawable(R.drawable.petty_cash_rejected), itemView.findViewById<ImageView>(R.id.img_request_status))
        }

        // The listener is reset on every bind. adapterPosition is read when the tap happens, so it
        // reflects the item's current position and is RecyclerView.NO_POSITION (-1) if the item
        // has been removed.
        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listenerWeakReference.get()?.onClickListener(adapterPosition)
            }

        })

    }

    /**
     * These strings must equal statusName values exactly, case included, for a row to get a colour
     * and icon.
     */
    companion object {
        const val PENDING_STATE = "Pending"
        const val APPROVED_STATE = "Approved"
        const val DISBURSED_STATE = "Disbursed"
        const val REJECTED_STATE = "Rejected"
        const val CANCELLED_STATE = "Cancelled"

    }
}
