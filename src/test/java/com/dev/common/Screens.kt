package com.dev.common

import android.content.DialogInterface
import android.os.Looper
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import com.getkeepsafe.taptargetview.TapTargetView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dev.common.view.auth.idleUntil
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** idleUntil for a condition. */
fun until(cond: () -> Boolean) {
    idleUntil { cond().takeIf { it } }
}

/** Puts the fragment in the activity's container, as the app's screens navigate. */
fun <A : FragmentActivity> A.show(fragment: Fragment): A = apply {
    supportFragmentManager.beginTransaction().replace(com.dev.common.R.id.container, fragment).commitNow()
}

/** Lays the list out and taps the row at pos. */
fun RecyclerView.tapRow(pos: Int) {
    scrollToPosition(pos)
    measure(0, 0); layout(0, 0, 1080, 20_000)
    findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Presses a button (DialogInterface.BUTTON_*) of the dialog shown last. */
fun pressDialog(which: Int) {
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

const val CONFIRM = DialogInterface.BUTTON_POSITIVE
const val BACK = DialogInterface.BUTTON_NEGATIVE


/** The text of the TextView with this id. */
fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

/** Whether exactly these of the accept, reject and disburse buttons are visible, in that order. */
fun View.buttons(vararg ids: Int) = listOf(R.id.btn_accept, R.id.btn_reject, R.id.btn_disburse)
    .filter { findViewById<View>(it)!!.visibility == View.VISIBLE } == ids.toList()

/** How many first-visit intros (TapTargetView) the activity shows. */
fun intros(activity: Activity) = (activity.window.decorView as ViewGroup).children.count { it is TapTargetView }
