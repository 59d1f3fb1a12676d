/*
 * Fills one list row from a petty cash request: category, employee name, creation date, status
 * text, and requested and spent amounts, each followed by a currency string. The status text is
 * then tinted and a status icon chosen by comparing the status name to fixed strings. The spent
 * amount turns red when it exceeds the requested amount. A row tap is passed to the listener with
 * the row's adapter position.
 */
package com.dev.common.view.pettycash

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dev.common.R
import com.dev.common.common.ui.adapters.BaseRecyclerAdapter
import com.dev.common.models.pettycash.PettyCashRequest
import com.dev.common.utils.CommonUtils
import com.dev.common.utils.OnRecyclerViewItemClick

import java.lang.ref.WeakReference

class AdminPettyCashRequestItemViewHolder(
        itemView: View,
        listener: OnRecyclerViewItemClick
) : RecyclerView.ViewHolder(itemView), BaseRecyclerAdapter.Binder<PettyCashRequest> {
    /**
     * The holder keeps only a weak reference to the listener, so it does not keep the listener
     * alive; if the listener has been collected, taps do nothing.
     */
    private val listenerWeakReference: WeakReference<OnRecyclerViewItemClick> = WeakReference(listener)

    override fun bind(data: PettyCashRequest) {
        itemView.findViewById<TextView>(R.id.txt_request_category).text = data.category?.category
        itemView.findViewById<TextView>(R.id.txt_request_employee).text = data.employee?.first_name + " " + data.employee?.last_name
        itemView.findViewById<TextView>(R.id.txt_request_date).text = CommonUtils().getDisplayDateTime(data.createdAt)
        itemView.findViewById<TextView>(R.id.txt_request_status).text = data.statusName
        itemView.findViewById<TextView>(R.id.txt_request_amount).text = data.requestedAmount + " " +  itemView.context.getString(R.string.ksh)
        itemView.findViewById<TextView>(R.id.txt_spent_amount).text = data.spentAmount + " " +  itemView.context.getString(R.string.ksh)
        // Rows are recycled, so the gray color is set on every bind; otherwise red left by an
        // earlier request would stay on this row.
        itemView.findViewById<TextView>(R.id.txt_spent_amount).setTextColor(itemView.context.resources.getColor(R.color.graydark))

        // Spending above the requested amount is shown in red
        if(data.spentAmount != null){
            // Both amounts are parsed as whole numbers, for example spent "1200" against requested
            // "1000" gives red. A decimal string makes parseInt throw, and a null requested amount
            // throws at the !!.
            if(Integer.parseInt(data.spentAmount)>Integer.parseInt(data.requestedAmount!!)){
                itemView.findViewById<TextView>(R.id.txt_spent_amount).setTextColor(itemView.context.resources.getColor(R.color.red))
            }
        }
            
        // The status name must match the constants exactly, including case; a status that matches
        // none leaves the color and icon unchanged.
        if(data.statusName==PENDING_STATE){
            itemView.findViewById<TextView>(R.id.txt_request_status).setTextColor(itemView.context.resources.getColor(R.color.yellow))
            CommonUtils().loadImageDrawable(itemView.context,itemView.context.resources.getDrawable(R.drawable.petty_cash_pending),itemView.findViewById<ImageView>(R.id.img_request_status))
        }
        if(data.statusName==APPROVED_STATE){
            itemView.findViewById<TextView>(R.id.txt_request_status).setTextColor(itemView.context.resources.getColor(R.color.green))
            CommonUtils().loadImageDrawable(itemView.context,itemView.context.resources.getDrawable(R.drawable.petty_cash_approved),itemView.findViewById<ImageView>(R.id.img_request_status))
        }

        // Disbursed is green like Approved but has its own icon.
        if(data.statusName==DISBURSED_STATE){
            itemView.findViewById<TextView>(R.id.txt_request_status).setTextColor(itemView.context.resources.getColor(R.color.green))
            CommonUtils().loadImageDrawable(itemView.context,itemView.context.resources.getDrawable(R.drawable.petty_cash_disbursed),itemView.findViewById<ImageView>(R.id.img_request_status))
        }


        if(data.statusName==REJECTED_STATE){
            itemView.findViewById<TextView>(R.id.txt_request_status).setTextColor(itemView.context.resources.getColor(R.color.red))
            CommonUtils().loadImageDrawable(itemView.context,itemView.context.resources.getDrawable(R.drawable.petty_cash_rejected),itemView.findViewById<ImageView>(R.id.img_request_status))
        }

        // Cancelled is shown with the same red color and icon as Rejected.
        if(data.statusName==CANCELLED_STATE){
            itemView.findViewById<TextView>(R.id.txt_request_status).setTextColor(itemView.context.resources.getColor(R.color.red))
            CommonUtils().loadImageDrawable(itemView.context,itemView.context.resources.getDrawable(R.drawable.petty_cash_rejected),itemView.findViewById<ImageView>(R.id.img_request_status))
        }

        // The position is read when the tap happens, not when the row is bound, so it reflects the
        // row's current place in the adapter.
        itemView.setOnClickListener {
            listenerWeakReference.get()?.onClickListener(adapterPosition)
        }

    }

    companion object {
        const val PENDING_STATE = "Pending"
        const val APPROVED_STATE = "Approved"
        const val REJECTED_STATE = "Rejected"
        const val DISBURSED_STATE = "Disbursed"
        const val CANCELLED_STATE = "Cancelled"
    }
}
