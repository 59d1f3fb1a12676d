/*
 * Checks the path from the app's launch intent to the first screen. The manifest must name
 * SplashActivity, the splash must start AuthActivity once its timers run, and that screen must
 * show the password field and its next button.
 */
package com.renlarix.wiselywallet

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dev.common.view.AuthActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.api.ApiStandIn
import java.io.File
import java.time.Duration

/**
 * The app's start: the manifest's launcher activity runs its splash against the backend stand-in
 * and hands over to the screen it reaches, which is printed and saved as target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LauncherTest {

    @Test
    fun launcherEndsOnTheSignInForm() {
        ApiStandIn.start()
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        // Four seconds of simulated time let the splash's delayed hand-over run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))

        val next = shadowOf(splash).nextStartedActivity
        // visible() attaches and lays out the window, so the decor view has a width and height;
        // createBitmap throws on a zero size.
        val screen = Robolectric.buildActivity(AuthActivity::class.java, next).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idle()

        val texts = visibleTexts(screen.window.decorView)
        println("Screen: ${screen.javaClass.name}\n" + texts.joinToString("\n") { "  $it" })
        val root = screen.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Written relative to the working directory, so the target folder has to exist already.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        assertEquals(AuthActivity::class.java.name, next.component!!.className)
        assertTrue(screen.findViewById<View>(R.id.edt_password)!!.isShown)
        assertTrue(screen.findViewById<View>(R.id.btn_next_password_view)!!.isShown)
    }

    /**
     * Collects text depth first and skips any view that is not shown, together with its children.
     * A blank TextView gives its hint instead, so empty inputs still appear.
     */
    private fun visibleTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        view is TextView -> listOfNotNull((view.text.takeIf { it.isNotBlank() } ?: view.hint)?.toString())
        else -> emptyList()
    }
}
