/*
 * Keeps the process-wide application object: it publishes itself statically at construction,
 * stores the application context, applies the saved theme at startup, and fetches a fresh sign-in
 * ID token synchronously, caching it in preferences.
 */
package com.renlarix.wiselywallet

import android.content.Context
import com.dev.common.data.local.PrefrenceManager
import com.dev.common.utils.ThemeManager
import com.google.firebase.auth.FirebaseAuth
import com.rohitss.uceh.UCEHandler
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class Application : android.app.Application() {

    lateinit var context: Context

    init {
        // Set at construction, before onCreate, so applicationContext() works once the object
        // exists.
        instance = this
    }

    /**
     * Blocks the caller for up to 30 seconds while a forced token refresh completes. Only success
     * with a non-null token fills the builder and releases the latch, so a failure or timeout
     * returns whatever was appended by then. The completion listener runs on the main thread, so a
     * main-thread caller waits the full timeout.
     */
    fun getToken(): String? {
        val tokenCountDownLatch = CountDownLatch(1)
        val stringBuilder = StringBuilder()
        val mAuth = FirebaseAuth.getInstance()
        mAuth.currentUser!!.getIdToken(true)
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {

                    task.result!!.token?.let {
                        PrefrenceManager(context).apply {
                            this.setFirebase(it)
                        }

                        stringBuilder.append(task.result!!.token)
                        tokenCountDownLatch.countDown()
                    }
                }

            }

        try {
            tokenCountDownLatch.await(30, TimeUnit.SECONDS)
            return stringBuilder.toString()
        } catch (e: InterruptedException) {
            return null
        }
    }

    override fun onCreate() {
        super.onCreate()

        // Assigned before initTheme, which reads preferences through this context.
        context = applicationContext

        UCEHandler.Builder(applicationContext)
            .addCommaSeparatedEmailAddresses("support@wallet.example,info@wallet.example")
            .setUCEHEnabled(false)
            .setBackgroundModeEnabled(true)
            .build()
        initTheme()
    }

    companion object {
        private var instance: Application? = null

        fun applicationContext(): Context {
            return instance!!.applicationContext
        }
    }

    private fun initTheme() {
        ThemeManager.applyTheme(
            PrefrenceManager(context)
                .themePreference()
        )
    }
}
