package com.dev.common.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Server times come as "yyyy-MM-dd HH:mm:ss"; a value that does not parse is shown as it came.
 */
class CommonUtils {

    fun loadImage(context: Context, url: String?, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    fun loadImageDrawable(context: Context, drawable: Drawable?, imageView: ImageView?) {
        imageView?.setImageDrawable(drawable)
    }

    fun getDisplayDateTime(date: String?): String = format(date, "dd MMM yyyy, hh:mm a")

    fun getDisplayTime(date: String): String = format(date, "hh:mm a")

    fun displayFormattedDate(date: String, day: TextView, month: TextView, year: TextView) {
        day.text = format(date, "dd")
        month.text = format(date, "MMM")
        year.text = format(date, "yyyy")
    }

    private fun format(date: String?, pattern: String): String {
        if (date == null) return ""
        return try {
            val parsed: Date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date)!!
            SimpleDateFormat(pattern, Locale.US).format(parsed)
        } catch (e: ParseException) {
            date
        }
    }

    companion object {
        /** A null message (the screens pass it.data?.message on errors) shows an empty toast, as the device does. */
        fun toast(context: Context?, message: String?) {
            if (context != null) Toast.makeText(context, message ?: "", Toast.LENGTH_LONG).show()
        }

        /** Plain text toasts carry no picture, so the icon is not shown. */
        fun toast(context: Context?, message: String?, @DrawableRes icon: Int) = toast(context, message)

        fun setSwipeRefreshing(view: SwipeRefreshLayout?, show: Boolean) {
            view?.isRefreshing = show
        }

        fun getCurrentTimeGreetings(): String =
            when (Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) {
                in 0..11 -> "Good morning"
                in 12..16 -> "Good afternoon"
                else -> "Good evening"
            }
    }
}
