/*
 * Generic RecyclerView adapter that picks one view holder type for the whole list by checking
 * every item, then hands each item to that holder through the Binder interface. onCreateViewHolder
 * ignores viewType and tests the full list against each item kind in order, inflating the matching
 * layout with the shared click listener. onBindViewHolder needs the holder it gets to implement
 * Binder, and getItemCount is the list size.
 */
package com.dev.common.common.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dev.common.R
import com.dev.common.models.advance.SalaryAdvanceRequest
import com.dev.common.models.pettycash.PettyCashRequest
import com.dev.common.models.pettycash.PettyCashSpending
import com.dev.common.utils.OnRecyclerViewItemClick
import com.dev.common.view.pettycash.AdminPettyCashRequestItemViewHolder
import com.dev.common.view.pettycash.PettyCashRequestItemViewHolder
import com.dev.common.view.pettycash.PettyCashRequestSpendingItemViewHolder
import com.dev.common.view.salaryAdvance.AdminSalaryAdvanceRequestItemViewHolder
import com.dev.common.view.salaryAdvance.SalaryAdvanceRequestItemViewHolder

class BaseRecyclerAdapter<T> (private val context: Context, private val items: List<T>, private val listener: OnRecyclerViewItemClick) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // all is true for an empty list, so an empty list always gets this first holder; each
        // check scans the whole list on every holder creation, so a list mixing kinds or mixing
        // null and non-null employees matches none of the specific branches.
        return if (items.all { it is PettyCashRequest && it.employee == null }) {
            // List of PettyCashRequest
            PettyCashRequestItemViewHolder(LayoutInflater.from(context).inflate(R.layout.petty_cash_item, parent, false), listener)
        } else if (items.all { (it as? PettyCashRequest)?.employee != null }) {
            // Admin layout is chosen when every item is a PettyCashRequest with a non-null
            // employee.
            AdminPettyCashRequestItemViewHolder(LayoutInflater.from(context).inflate(R.layout.petty_cash_item_admin, parent, false), listener)
        }else if (items.all { (it as? SalaryAdvanceRequest)?.employee != null } ) {
            AdminSalaryAdvanceRequestItemViewHolder(LayoutInflater.from(context).inflate(R.layout.admin_salary_advance_item, parent, false), listener)
        }else if (items.all { it is SalaryAdvanceRequest && it.employee == null } ) {
            SalaryAdvanceRequestItemViewHolder(LayoutInflater.from(context).inflate(R.layout.salary_advance_item, parent, false), listener)
        } else if (items.all { it is PettyCashSpending }) {
            PettyCashRequestSpendingItemViewHolder(LayoutInflater.from(context).inflate(R.layout.petty_cash_spending_item, parent, false), listener)
        } else {
            // Reached for mixed lists or unknown item types; the skeleton layout's holder binds
            // nothing.
            BaseViewHolder(LayoutInflater.from(context).inflate(R.layout.skeleton_petty_cash, parent, false), listener) // Default ViewHolder
        }
    }

    /**
     * Contract that onBindViewHolder relies on to push one item into a holder.
     */
    interface Binder<T> {
        fun bind(data: T)
    }

    /**
     * The unchecked cast needs the holder made in onCreateViewHolder to implement Binder;
     * BaseViewHolder does so with Any.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as Binder<T>).bind(items[position])
    }

    override fun getItemCount(): Int = items.size
}
