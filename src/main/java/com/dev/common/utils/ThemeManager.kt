package com.dev.common.utils

import androidx.appcompat.app.AppCompatDelegate

/**
 * "Light" and "Dark" force the day or night theme; any other name, such as the empty one stored
 * before a choice is made, follows the system.
 */
object ThemeManager {
    fun applyTheme(themeName: String) {
        AppCompatDelegate.setDefaultNightMode(
            when (themeName) {
                "Light" -> AppCompatDelegate.MODE_NIGHT_NO
                "Dark" -> AppCompatDelegate.MODE_NIGHT_YES
                else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            }
        )
    }
}
