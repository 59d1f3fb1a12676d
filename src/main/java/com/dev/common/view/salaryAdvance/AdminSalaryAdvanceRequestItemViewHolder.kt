/*
 * Renders one salary advance request as a row in the admin list and reports taps back by position.
 * The adapter calls bind for each row. bind fills in the employee name, creation date, status and
 * amount, then picks a status colour and icon by comparing the status name with the companion
 * constants. The click listener is held only weakly, so a tap after the listener has been
 * collected is dropped.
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

class AdminSalaryAdvanceRequestItemViewHolder(itemView:View,listener: OnRecyclerViewItemClick): RecyclerView.ViewHolder(itemView),BaseRecyclerAdapter.Binder<SalaryAdvanceRequest> {

    /**
     * Weak, so this holder does not keep the listener alive. get() returns null once the listener
     * is collected, and the tap is then ignored.
     */
    private val listenerWeakReference: WeakReference<OnRecyclerViewItemClick> = WeakReference(listener);

    override fun bind(data: SalaryAdvanceRequest) {
        // If employee or a name part is null, Kotlin's nullable string concatenation writes the
        // literal text "null", giving "null null" for a missing employee.
        itemView.findViewById<TextView>(R.id.txt_request_employee).text = data.employee?.first_name+" "+data.employee?.last_name;
        itemView.findViewById<TextView>(R.id.txt_request_date).text = CommonUtils().getDisplayDateTime(data.createdAt);
        itemView.findViewById<TextView>(R.id.txt_request_status).text = data.statusName;
        // The amount text is the amount's toString, a space, then the currency string resource.
        itemView.findViewById<TextView>(R.id.txt_request_amount).text = data.requestedAmount.toString()+" "+itemView.context.getString(R.string.ksh);


        // Each check is an exact, case-sensitive match against a constant. A status matching none
        // of them leaves the colour and icon as they were before this bind. Approved and Disbursed
        // share green, while Rejected and Cancelled share red and the same icon.
        if (data.statusName.equals(PENDING_STATE)){
            itemView.findViewById<TextView>(R.id.txt_request_status).setTextColor(itemView.context?.resources?.getColor(R.color.yellow)!!);
            CommonUtils().loadImageDrawable(itemView.context , itemView.context.resources.getDrawable(R.drawable.petty_cash_pending),itemView.findViewById<ImageView>(R.id.img_request_status));
        }
        if (data.statusName.equals(APPROVED_STATE)){
            itemView.findViewById<TextView>(R.id.txt_request_status).setTextColor(itemView.context?.resources?.getColor(R.color.green)!!);
            CommonUtils().loadImageDrawable(itemView.context , itemView.context.resources?.getDrawable(R.drawable.petty_cash_approved),itemView.findViewById<ImageView>(R.id.img_request_status));
        }
        if (data.statusName.equals(DISBURSED_STATE)){
            itemView.findViewById<TextView>(R.id.txt_request_status).setTextColor(itemView.context?.resources?.getColor(R.color.green)!!);
            CommonUtils().loadImageDrawable(itemView.context , itemView.context.resources?.getDrawable(R.drawable.petty_cash_disbursed),itemView.findViewById<ImageView>(R.id.img_request_status));
        }
        if (data.statusName.equals(REJECTED_STATE)){
            itemView.findViewById<TextView>(R.id.txt_request_status).setTextColor(itemView.context?.resources?.getColor(R.color.red)!!);
            CommonUtils().loadImageDrawable(itemView.context , itemView.context.resources?.getDrawable(R.drawable.petty_cash_rejected) , itemView.findViewById<ImageView>(R.id.img_request_status));
        }
        if (data.statusName.equals(CANCELLED_STATE)){
            itemView.findViewById<TextView>(R.id.txt_request_status).setTextColor(itemView.context?.resources?.getColor(R.color.red)!!);
            CommonUtils().loadImageDrawable(itemView.context , itemView.context.resources?.getDrawable(R.drawable.petty_cash_rejected) , itemView.findViewById<ImageView>(R.id.img_request_status));
        }

        // The listener is set again on every bind. adapterPosition is read at tap time, so it
        // gives the row's current position, or RecyclerView.NO_POSITION (-1) if the row is no
        // longer in the adapter.
        itemView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                listenerWeakReference.get()?.onClickListener(adapterPosition);
            }
        });

    }


    companion object {
        const val PENDING_STATE = "Pending";
        const val APPROVED_STATE = "Approved";
        const val DISBURSED_STATE = "Disbursed";
        const val REJECTED_STATE="Rejected";
        const val CANCELLED_STATE = "Cancelled"
    }
}
