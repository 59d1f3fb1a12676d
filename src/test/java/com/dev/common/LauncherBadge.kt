package com.dev.common

import android.content.ComponentName
import android.content.IntentFilter
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Gives the device a launcher that takes ShortcutBadger's default badge broadcast; the returned
 * function lists the counts broadcast to it so far.
 */
fun launcherBadgeCounts(): () -> List<Int> {
    val app = RuntimeEnvironment.getApplication()
    val receiver = ComponentName("launcher.example", "launcher.example.BadgeReceiver")
    shadowOf(app.packageManager).apply {
        addReceiverIfNotPresent(receiver)
        addIntentFilterForReceiver(receiver, IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"))
    }
    return { shadowOf(app).broadcastIntents.filter { it.hasExtra("badge_count") }.map { it.getIntExtra("badge_count", -1) } }
}
