/*
 * Shows notifications in a RecyclerView: each row is inflated from notification_item into a
 * NotificationItemViewHolder that reports taps to the shared click callback, and binding fills
 * title, message, dates and the read-state icons from the item at that position.
 */
package com.dev.common.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dev.common.R
import com.dev.common.models.notifications.Notification
import com.dev.common.utils.CommonUtils
import com.dev.common.utils.OnRecyclerViewItemClick

class NotificationAdapter(
    private var context: Context,
    private var role: Int,
    modelList: List<Notification>?,
    val lst: OnRecyclerViewItemClick
) : RecyclerView.Adapter<NotificationItemViewHolder>() {

    private var modelList: List<Notification>? = modelList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationItemViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.notification_item, parent, false)
        return NotificationItemViewHolder(view, lst)

    }

    override fun onBindViewHolder(holder: NotificationItemViewHolder, position: Int) {


        // Safe only because a null list makes getItemCount return zero, so no bind happens; a null
        // createdAt throws on the next lines.
        val data = modelList!![position]
        holder.title.text = data.title
        holder.message.text = data.message
        holder.date.text = CommonUtils().getDisplayDateTime(data.createdAt!!)
        CommonUtils().displayFormattedDate(data.createdAt!!, holder.day, holder.month, holder.year)
        // Both icons are set in each branch because holders are reused: a "read" item shows both,
        // any other status hides the read icon.
        if (data.status == "read") {
            holder.imgReceived.visibility = View.VISIBLE
            holder.imgRead.visibility = View.VISIBLE
        } else {
            holder.imgReceived.visibility = View.VISIBLE
            holder.imgRead.visibility = View.GONE
        }


    }

    override fun getItemCount(): Int {
        return if (modelList != null) modelList!!.size else 0

    }

    /**
     * Swaps the reference only; rows rebind after the adapter is notified of the change.
     */
    fun updateList(modelLists: List<Notification>?) {
        this.modelList = modelLists
    }

}
