package com.dev.common

import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Runs the main looper until cond holds (the stand-in answers on its own threads); fails after 20 s. */
fun until(what: String, seen: () -> Any? = { null }, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        check(System.currentTimeMillis() < end) { "not seen within 20 s: $what ${seen() ?: ""}" }
        Thread.sleep(20)
    }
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

/** Pulls the list down: runs the refresh listener as the gesture does. */
fun SwipeRefreshLayout.pull() {
    (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(this)
        as SwipeRefreshLayout.OnRefreshListener).onRefresh()
}
