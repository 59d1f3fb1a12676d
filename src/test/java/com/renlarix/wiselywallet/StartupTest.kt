package com.renlarix.wiselywallet

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import androidx.appcompat.app.AppCompatDelegate
import com.dev.common.data.local.PrefrenceManager
import com.dev.common.forgetEarlierActivities
import com.dev.common.launcherBadgeCounts
import com.dev.common.signInAs
import com.dev.common.utils.Constants
import com.dev.common.view.AuthActivity
import com.dev.common.view.auth.AuthViewModel
import com.dev.common.view.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.api.ApiStandIn
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartupTest {
    /**
     * Application here is the app's class in this package, not android.app.Application; the cast
     * fails if Robolectric builds another one.
     */
    private val app = RuntimeEnvironment.getApplication() as Application

    @Test
    fun startUpKeepsTheCrashHandlerOffAndAppliesTheSavedTheme() {
        forgetEarlierActivities()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        PrefrenceManager(app).saveThemePreference("Dark")
        try {
            app.onCreate()
            assertSame(handler, Thread.getDefaultUncaughtExceptionHandler())
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        } finally {
            // The default night mode is global, so it is reset whatever the assertions do, which
            // keeps it out of later tests.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        }
    }

    @Test
    fun unsyncedFirebaseTokenGoesToTheEndpointOfTheRole() {
        for (role in listOf(Constants.Employee, Constants.Admin)) {
            signInAs(role)
            // nanoTime makes each token new, so a match can't come from the earlier role or an
            // earlier run.
            val token = "fcm-$role-" + System.nanoTime()
            PrefrenceManager(app).setFirebaseFcm(token)
            AuthViewModel(app).updateFirebaseToken()
            assertEquals(token, AuthViewModel(app).getProfile().profile?.firebaseToken)
            val end = System.currentTimeMillis() + 10_000
            // Polls by signing in again until the server's profile carries the token, for at most
            // ten seconds, with no pause between tries.
            while (signInAs(role).profile?.firebaseToken != token) check(System.currentTimeMillis() < end) { "$role token not sent" }

            // once synced, a new token stays on the device
            PrefrenceManager(app).apply { setFirebaseFcm("fcm-later"); setFirebaseFcmStatus(true) }
            AuthViewModel(app).updateFirebaseToken()
            assertEquals(token, AuthViewModel(app).getProfile().profile?.firebaseToken)
        }
    }

    @Test
    fun splashUpdateCheckFindsNothingAndTheSignInOpensOnceThoughTheSplashWasLeftAndResumed() {
        ApiStandIn.start()
        for (splashClass in listOf(SplashActivity::class.java, com.dev.common.view.SplashActivity::class.java)) {
            val controller = Robolectric.buildActivity(splashClass).setup()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            // Leaves the splash and comes back mid-wait; the splash must still start sign-in once,
            // not once per resume.
            controller.pause().stop().restart().resume()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
            // Drains every started intent up to the first null.
            val started = generateSequence { shadowOf(controller.get()).nextStartedActivity }.toList()
            assertEquals(listOf(AuthActivity::class.java.name), started.map { it.component?.className })
        }
    }

    @Test
    fun splashWaitsForTheSignInAnswerNotTheUpdateFlows() {
        ApiStandIn.start()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        val login = shadowOf(splash).nextStartedActivity
        // An unrelated cancelled result with request code 100 must not finish the splash; only the
        // sign-in's OK result leads on to MainActivity.
        shadowOf(splash).callOnActivityResult(100, Activity.RESULT_CANCELED, null)
        assertFalse(splash.isFinishing)
        shadowOf(splash).receiveResult(login, Activity.RESULT_OK, null)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
    }

    @Test
    fun splashBadgeGoesToTheLauncher() {
        // The badge recorder is taken before the splash runs and read afterwards; exactly one
        // update, with the count 5, is expected.
        val counts = launcherBadgeCounts()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        splash.onRequestPermissionsResult(1, arrayOf(Manifest.permission.WRITE_SETTINGS), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(listOf(5), counts())
    }
}
