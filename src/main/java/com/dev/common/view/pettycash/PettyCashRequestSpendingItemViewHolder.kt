/*
 * Binds one petty cash spending entry to a list row: the amount with its currency suffix, the
 * description and the receipt image. It also shows the creation time, with the day, month and year
 * each placed in its own view. Taps are forwarded to a weakly held listener with the row's adapter
 * position, read at tap time.
 */
package com.dev.common.view.pettycash

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dev.common.R
import com.dev.common.common.ui.adapters.BaseRecyclerAdapter
import com.dev.common.models.pettycash.PettyCashSpending
import com.dev.common.utils.CommonUtils
import com.dev.common.utils.OnRecyclerViewItemClick
import java.lang.ref.WeakReference

class PettyCashRequestSpendingItemViewHolder(
    itemView: View,
    listener: OnRecyclerViewItemClick
) : RecyclerView.ViewHolder(itemView), BaseRecyclerAdapter.Binder<PettyCashSpending> {

    private val listenerWeakReference: WeakReference<OnRecyclerViewItemClick>

    init {
        listenerWeakReference = WeakReference(listener)
    }

    override fun bind(data: PettyCashSpending) {
        with(itemView) {
            findViewById<TextView>(R.id.amount).text = "${data.amountSpent} ${context.getString(R.string.ksh)}"
            findViewById<TextView>(R.id.description).text = data.description
            // Visibility is changed only when a receipt URL exists; loadImage below is called in
            // both cases.
            if (data.receiptImageUrl != null) {
                findViewById<ImageView>(R.id.img_receipt).visibility = View.VISIBLE
            }

            CommonUtils().loadImage(
                context,
                data.receiptImageUrl,
                findViewById<ImageView>(R.id.img_receipt)
            )
            // createdAt must be non-null for every bound spending, since both the time text and
            // the split date use !! on it.
            findViewById<TextView>(R.id.date).text = CommonUtils().getDisplayTime(data.createdAt!!)
            CommonUtils().displayFormattedDate(
                data.createdAt!!,
                findViewById<TextView>(R.id.day),
                findViewById<TextView>(R.id.month),
                findViewById<TextView>(R.id.year)
            )

            setOnClickListener {
                listenerWeakReference.get()?.onClickListener(adapterPosition)
            }
        }
    }

}
