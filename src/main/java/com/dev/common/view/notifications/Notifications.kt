/*
 * Shows NotificationsFragment in the shared container layout when the activity first starts.
 */
package com.dev.common.view.notifications

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dev.common.R
import com.dev.common.view.notifications.ui.notifications.NotificationsFragment

/**
 * Hosts NotificationsFragment, which opens a notification in the same container.
 */
class Notifications : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_view_activity)
        // After recreation the fragment manager restores the fragment, so adding it again would
        // stack a duplicate; commitNow applies the change at once.
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, NotificationsFragment.newInstance())
                .commitNow()
    }
}
