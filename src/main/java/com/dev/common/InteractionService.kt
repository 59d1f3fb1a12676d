package com.dev.common

import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.os.CountDownTimer
import android.os.IBinder
import android.util.Log
import android.widget.Toast

import com.dev.common.repositories.auth.OauthRepository
import com.dev.common.view.AuthActivity

/**
 * Counts down 60 seconds from creation or the latest start, then logs the user out and opens the
 * login screen.
 */
class InteractionService : Service() {
    var timer: CountDownTimer? = null
    // The service's own application, known only once the service is attached.
    private val oauthRepository: OauthRepository by lazy { OauthRepository(application) }

    override fun onCreate() {
        super.onCreate()

        // Ends the session and returns to the login screen once the countdown runs out
        timer = object : CountDownTimer(60000, 1000) {


            // Called every 1000 ms while the countdown runs and only logs.
            override fun onTick(millisUntilFinished: Long) {
                Log.d("tags", "Service Started")
            }

            override fun onFinish() {
                Log.d("tags", "Call Logout by Service");
                Toast.makeText(applicationContext, "Session expired", Toast.LENGTH_SHORT).show()
                oauthRepository.logOut()
                // A Service has no task of its own, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                startActivity(
                    Intent(this@InteractionService, AuthActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
                // The service stops itself once the session has ended.
                stopSelf()
            }


        }
        timer?.start()
    }

    override fun onBind(intent: Intent?): IBinder? {
        TODO("Not yet implemented")
    }


    override fun stopService(name: Intent?): Boolean {
        Log.d("tags", "I stopped the service")
        if (timer != null) {
            timer?.cancel()
        }
        return super.stopService(name)
    }

    override fun startService(service: Intent?): ComponentName? {
        // start() begins the 60 second countdown again from the full length.
        timer?.start()
        return super.startService(service)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Each start from the app begins the countdown again from the full length; cancel() first
        // so only one countdown runs.
        timer?.cancel()
        timer?.start()
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        // A service stopped from outside must not log the user out later.
        timer?.cancel()
        super.onDestroy()
    }

}
