/*
 * Hosts the main menu fragment in a full-screen activity and keeps the launcher icon badge in step
 * with the notification count. onCreate asks the AuthViewModel for the count, adds the menu
 * fragment on first creation only, then subscribes to the result. Each result carrying data sets
 * badgeCount, applies it with ShortcutBadger and hands it to BadgeIntentService as the
 * "badgeCount" extra.
 */
package com.dev.common.view.main

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dev.common.BadgeIntentService
import com.dev.common.R
import com.dev.common.models.notifications.NotificationsCountResponse
import com.dev.common.utils.custom.Resource
import com.dev.common.utils.viewUtils.ViewUtils
import com.dev.common.view.auth.AuthViewModel
import me.leolin.shortcutbadger.ShortcutBadger

class MainActivity : AppCompatActivity() {
    private lateinit var viewModel: AuthViewModel
    /**
     * Starts at 0 and keeps its last value whenever a result arrives without data.
     */
    var badgeCount: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val viewUtils = ViewUtils()
        viewUtils.makeFullScreen(this)
        viewModel = ViewModelProviders.of(this).get(AuthViewModel::class.java)
        viewModel.notificationCount()
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
                .add(R.id.container, MainMenuFragment.newInstance(), "main")
                .commitNow()

        observerNotifications()

    }


    /**
     * Bound to this activity's lifecycle, so results are delivered only while it is started and
     * the observer is dropped when it is destroyed.
     */
    fun observerNotifications(){
        viewModel.observeNotificationCount().observe(this, Observer<Resource<NotificationsCountResponse>> { resource ->
            if(resource?.data != null){
                try {
                    badgeCount = resource.data.data
                }catch (ex: NumberFormatException){
                }
                ShortcutBadger.applyCount(this, badgeCount)
                if (ShortcutBadger.isBadgeCounterSupported(this)) {
                    // Launcher supports badges.
                }
                // The service is started again on every result, each time carrying the current
                // count.
                val mServiceIntent = Intent(this, BadgeIntentService::class.java)
                mServiceIntent.putExtra("badgeCount", badgeCount)
                this.startService(mServiceIntent)
            }
        })
    }


}
