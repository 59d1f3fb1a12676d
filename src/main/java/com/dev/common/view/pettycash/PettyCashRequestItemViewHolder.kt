/*
 * Binds one petty cash request to a list row: its category, creation date, status text, and
 * requested and spent amounts, each followed by a currency string. The status name picks the
 * status text color and icon. Spending above the requested amount turns the spent figure red. Taps
 * are forwarded to a weakly held listener along with the row's current adapter position.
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

class PettyCashRequestItemViewHolder(
    itemView: View,
    listener: OnRecyclerViewItemClick
) : RecyclerView.ViewHolder(itemView), BaseRecyclerAdapter.Binder<PettyCashRequest> {

    /**
     * Status names as they appear in statusName; bind compares them with ==, so matching is exact
     * and case-sensitive, and a value such as "pending" falls through every branch.
     */
    companion object {
        const val PENDING_STATE = "Pending"
        const val ACCEPTED_STATE = "Accepted"
        const val REJECTED_STATE = "Rejected"
        const val APPROVED_STATE = "Approved"
        const val DISBURSED_STATE = "Disbursed"
        const val CANCELLED_STATE = "Cancelled"
    }

    /**
     * Held weakly so this holder does not keep the listener reachable; once the listener has been
     * collected, taps on the row do nothing.
     */
    private val listenerWeakReference: WeakReference<OnRecyclerViewItemClick>

    init {
        listenerWeakReference = WeakReference(listener)
    }

    override fun bind(data: PettyCashRequest) {
        with(itemView) {
            findViewById<TextView>(R.id.txt_request_category).text = data.category?.category
            findViewById<TextView>(R.id.txt_request_date).text = CommonUtils().getDisplayDateTime(data.createdAt)
            findViewById<TextView>(R.id.txt_request_status).text = data.statusName
            // Each amount is shown as its raw value, a space, then the R.string.ksh text, so 500
            // becomes "500 " followed by that string.
            findViewById<TextView>(R.id.txt_request_amount).text = "${data.requestedAmount} ${context.getString(R.string.ksh)}"
            findViewById<TextView>(R.id.txt_spent_amount).text = "${data.spentAmount} ${context.getString(R.string.ksh)}"
            // Reset to gray on every bind so a recycled row that was red for an earlier item does
            // not stay red; the check below may then override it.
            findViewById<TextView>(R.id.txt_spent_amount).setTextColor(context.resources.getColor(R.color.graydark))

            // Highlight spending that exceeds the requested amount
            if (data.spentAmount != null && data.spentAmount!!.toBigDecimal() > data.requestedAmount!!.toBigDecimal()) {
                // Both amounts are converted to BigDecimal, so the test is numeric: spent 150
                // against requested 100 turns red, while 100 against 100.00 stays gray because
                // compareTo ignores scale. requestedAmount must be non-null whenever spentAmount
                // is, or the !! throws.
                findViewById<TextView>(R.id.txt_spent_amount).setTextColor(context.resources.getColor(R.color.red))
            }
            
            // Each status sets both the text color and the icon; Accepted is shown as Approved. A
            // status other than these gets neither a color nor an icon from this method.
            if (data.statusName == PENDING_STATE) {
                findViewById<TextView>(R.id.txt_request_status).setTextColor(context.resources.getColor(R.color.yellow))
                CommonUtils().loadImageDrawable(
                    context,
                    context.resources.getDrawable(R.drawable.petty_cash_pending),
                    findViewById<ImageView>(R.id.img_request_status)
                )
            }

            if (data.statusName == APPROVED_STATE || data.statusName == ACCEPTED_STATE) {
                findViewById<TextView>(R.id.txt_request_status).setTextColor(context.resources.getColor(R.color.green))
                CommonUtils().loadImageDrawable(
                    context,
                    context.resources.getDrawable(R.drawable.petty_cash_approved),
                    findViewById<ImageView>(R.id.img_request_status)
                )
            }

            if (data.statusName == DISBURSED_STATE) {
                findViewById<TextView>(R.id.txt_request_status).setTextColor(context.resources.getColor(R.color.green))
                CommonUtils().loadImageDrawable(
                    context,
                    context.resources.getDrawable(R.drawable.petty_cash_disbursed),
                    findViewById<ImageView>(R.id.img_request_status)
                )
            }

            if (data.statusName == REJECTED_STATE) {
                findViewById<TextView>(R.id.txt_request_status).setTextColor(context.resources.getColor(R.color.red))
                CommonUtils().loadImageDrawable(
                    context,
                    context.resources.getDrawable(R.drawable.petty_cash_rejected),
                    findViewById<ImageView>(R.id.img_request_status)
                )
            }

            // Cancelled is styled like Rejected: red text and the same petty_cash_rejected
            // drawable.
            if (data.statusName == CANCELLED_STATE) {
                findViewById<TextView>(R.id.txt_request_status).setTextColor(context.resources.getColor(R.color.red))
                CommonUtils().loadImageDrawable(
                    context,
                    context.resources.getDrawable(R.drawable.petty_cash_rejected),
                    findViewById<ImageView>(R.id.img_request_status)
                )
            }


            // Re-registered on each bind, replacing the previous click listener; adapterPosition
            // is read at tap time, so the reported position is the row's current one rather than
            // the one at bind.
            setOnClickListener {
                listenerWeakReference.get()?.onClickListener(adapterPosition)
            }
        }
    }

}
