package com.dev.common.utils.viewUtils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.dev.common.listeners.OnViewItemClick
import com.dev.common.utils.AppException
import com.dev.common.utils.OnReloadClick
import com.dev.common.utils.custom.Status
import com.google.android.material.snackbar.Snackbar

/**
 * Screen helpers: full screen, the outcome of a request, and a dialog of up to three choices.
 */
class ViewUtils {

    /** How setStatus shows an error. */
    enum class ErrorViewTypes { TOAST }

    fun makeFullScreen(activity: Activity) {
        activity.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }

    companion object {
        /**
         * An error shows the exception's message (the server's explanation), else the status
         * message. Nothing is shown while loading or on success (isList needs a count to matter).
         */
        fun setStatus(
            activity: Activity?, view: View?, status: Status?, message: String?, isList: Boolean,
            errorViewType: ErrorViewTypes, exception: AppException? = null
        ) {
            setStatus(activity, view, status, message, false, null, errorViewType, exception)
        }

        /**
         * For lists: a successful load of no items says so in a toast, and an error with a reload
         * callback also offers "Retry" on the view.
         */
        fun setStatus(
            activity: Activity?, view: View?, status: Status?, message: String?, isList: Boolean,
            count: Int?, errorViewType: ErrorViewTypes, exception: AppException? = null,
            onClick: OnReloadClick? = null
        ) {
            if (activity == null) return
            when (status) {
                Status.ERROR -> {
                    val text = exception?.errorMessage ?: message ?: "Something went wrong"
                    if (errorViewType == ErrorViewTypes.TOAST)
                        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
                    if (onClick != null && view != null)
                        Snackbar.make(view, text, Snackbar.LENGTH_LONG)
                            .setAction("Retry") { onClick.onClickListener() }.show()
                }
                Status.SUCCESS -> if (isList && (count == null || count == 0))
                    Toast.makeText(activity, "Nothing to show yet", Toast.LENGTH_SHORT).show()
                else -> {}
            }
        }

        /**
         * Shows a button for each non-null label of positiveNegative; each calls its own callback.
         */
        fun simpleYesNoDialog(
            context: Context?, title: String?, message: String?, positiveNegative: SimpleDialogModel,
            onViewItemClick: OnViewItemClick
        ) {
            if (context == null) return
            val builder = AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setCancelable(false)
            positiveNegative.positive?.let { builder.setPositiveButton(it) { _, _ -> onViewItemClick.onPositiveClick() } }
            positiveNegative.negative?.let { builder.setNegativeButton(it) { _, _ -> onViewItemClick.onNegativeClick() } }
            positiveNegative.neutral?.let { builder.setNeutralButton(it) { _, _ -> onViewItemClick.onNeutral() } }
            builder.show()
        }
    }
}
