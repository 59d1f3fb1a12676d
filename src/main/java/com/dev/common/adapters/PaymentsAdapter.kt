/*
 * Shows petty cash requests as payment rows: each row is inflated from payment_item into a
 * PaymentsItemViewHolder wired to the shared click callback. Binding writes category, mobile
 * number, amount and creation time, then picks a status text, colour and image from the status
 * code. A null list shows no rows, and updateList replaces it.
 */
package com.dev.common.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dev.common.R
import com.dev.common.models.pettycash.PettyCashRequest
import com.dev.common.utils.CommonUtils
import com.dev.common.utils.OnRecyclerViewItemClick

class PaymentsAdapter(
    private var context: Context,
    private var role: Int,
    modelList: List<PettyCashRequest>?,
    val lst: OnRecyclerViewItemClick
) : RecyclerView.Adapter<PaymentsItemViewHolder>() {

    private var modelList: List<PettyCashRequest>? = modelList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentsItemViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.payment_item, parent, false)
        return PaymentsItemViewHolder(view, lst)

    }

    override fun onBindViewHolder(holder: PaymentsItemViewHolder, position: Int) {


        // Reached only for positions below getItemCount, so the list is non-null here; a null
        // createdAt throws at the date line.
        val data = modelList!![position]
        holder.category.text = data.category?.category
        holder.receiver.text = data.mobile
        holder.amount.text = data.requestedAmount
        holder.date.text = CommonUtils().getDisplayDateTime(data.createdAt!!)
        // Only statusCode 1 counts as failed: 1 gives red "unsuccessful" with pending_money, while
        // null, 0 or any other code gives green "Sent successfully" with sent_money.
        if (data.statusCode == null || data.statusCode != 1) {
            holder.status.text = "Sent successfully"
            holder.status.setTextColor(context.resources.getColor(R.color.green))
            CommonUtils().loadImageDrawable(
                context,
                context.resources.getDrawable(R.drawable.sent_money),
                holder.imageStatus
            )

        } else {
            holder.status.text = "unsuccessful"
            holder.status.setTextColor(context.resources.getColor(R.color.red))
            CommonUtils().loadImageDrawable(
                context,
                context.resources.getDrawable(R.drawable.pending_money),
                holder.imageStatus
            )
        }


    }

    override fun getItemCount(): Int {
        return if (modelList != null) modelList!!.size else 0

    }

    /**
     * Swaps the reference only; rows rebind after the adapter is notified.
     */
    fun updateList(modelLists: List<PettyCashRequest>?) {
        this.modelList = modelLists
    }

}
