package com.dev.common

import android.app.Service
import android.content.Intent
import android.os.IBinder
import me.leolin.shortcutbadger.ShortcutBadger

/**
 * Puts the "badgeCount" extra (0 when missing, which clears it) on the launcher icon, then stops.
 */
class BadgeIntentService : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        ShortcutBadger.applyCount(applicationContext, intent?.getIntExtra("badgeCount", 0) ?: 0)
        stopSelf(startId)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
