/*
 * Shows a full-screen splash, then after a delay starts an update check and the login screen, and
 * routes on the login result. onResume posts a runnable on a Handler. When it fires, it asks the
 * Play update service whether an immediate update is available and allowed, and starts that flow
 * if so. It also launches the login activity for a result. onActivityResult opens MainActivity on
 * success or closes the splash otherwise, and onDestroy removes any pending runnable.
 */
package com.renlarix.wiselywallet

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.dev.common.data.SharedPref
import com.dev.common.data.local.PrefrenceManager
import com.dev.common.utils.viewUtils.ViewUtils
import com.dev.common.view.AuthActivity
import com.dev.common.view.auth.AuthViewModel
import com.dev.common.view.main.MainActivity
import com.github.arturogutierrez.Badges
import com.github.arturogutierrez.BadgesNotSupportedException
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.AppUpdateType.IMMEDIATE
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.OnSuccessListener
import com.google.android.play.core.tasks.Task

class SplashActivity : AppCompatActivity() {

    private val SPLASH_DELAY: Long = 3000 //3 seconds
    /**
     * Recreated on each resume and kept so the pending runnable can be removed on resume and on
     * destroy.
     */
    private var mDelayHandler: Handler? = null
    private lateinit var viewModel: AuthViewModel

    @RequiresApi(Build.VERSION_CODES.M)
    private val mRunnable = object : Runnable {
        override fun run() {

            // A splash that is already finishing neither checks for updates nor opens login.
            if (!isFinishing) {
                checkForUpdates()
                // The update check only registers a listener, so the login screen is launched
                // without waiting for its answer.
                val intent = AuthActivity.getLoginIntent(context = this@SplashActivity)
                // onActivityResult answers this request code alone.
                startActivityForResult(intent, 12)
            }
        }
    }

    /**
     * Returns false only when the stored login status is nonzero and the view model's profile, its
     * nested profile and first_name are all non-null; any missing link returns true. getProfile()
     * is called again at each step.
     */
    private fun isNotLoggedIn(): Boolean {
        val loginStatus = PrefrenceManager(this).getLoginStatus()
        if (loginStatus != 0) if (viewModel.getProfile() != null) if (viewModel.getProfile().profile != null) if (viewModel.getProfile().profile?.first_name != null) {
            return false
        } else return true else return true else return true else return true
    }

    /**
     * Same chain as isNotLoggedIn, but gated on the admin flag from SharedPref instead of the
     * login status.
     */
    private fun isAdminnotLoggedIn(): Boolean {
        val adminLoggedIn = SharedPref(this).getIsAdminLoggedIn()
        if (adminLoggedIn != 0) if (viewModel.getProfile() != null) if (viewModel.getProfile().profile != null) if (viewModel.getProfile().profile?.first_name != null) {
            return false
        } else return true else return true else return true else return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        ViewUtils().makeFullScreen(this)
        // The view model must exist before either login check runs, since both read the profile
        // from it.
        viewModel = ViewModelProviders.of(this).get(AuthViewModel::class.java)
        findViewById<TextView>(R.id.txtCopyRight).apply {
            text = getString(R.string.copyright_notice, "2020")
        }
    }

    private val PERMISSION_REQUEST_CODE = 200

    @RequiresApi(Build.VERSION_CODES.M)
    private fun checkPermission() {
        val REQUEST_PERMISSIONS_KEY = 101
        val perms = arrayOf(
                Manifest.permission.READ_SYNC_SETTINGS,
                Manifest.permission.WRITE_SETTINGS,
                Manifest.permission.READ_EXTERNAL_STORAGE)

        if (ContextCompat.checkSelfPermission(this,
                        android.Manifest.permission.WRITE_SETTINGS)
                != PackageManager.PERMISSION_GRANTED)
            requestPermissions(perms,
                    REQUEST_PERMISSIONS_KEY)
    }

    /**
     * Only request code 1 is handled; other codes do nothing. When the first permission is
     * granted, it rechecks WRITE_SETTINGS before showing a toast and setting the launcher badge
     * count to 5. A launcher without badge support is logged rather than failing, and an empty or
     * denied result shows a denial toast.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        when (requestCode) {

            1 -> {

                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(this,
                                    android.Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED) {

                        Toast.makeText(this, "Permission Granted", Toast.LENGTH_SHORT).show()


                        try {
                            Badges.setBadge(this, 5)
                        } catch (e: BadgesNotSupportedException) {
                            e.message?.let { Log.d("Badgeerror", it) }
                        }
                    }

                } else {
                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show()
                }
            }

        }

    }

    private fun checkForUpdates() {
        val appUpdateManager = AppUpdateManagerFactory.create(this)


        // The task handed on below is the same one whose success listener fires, so its result is
        // already available when handleImmediateUpdate reads it.
        val appUpdateInfo = appUpdateManager.appUpdateInfo
        appUpdateInfo.addOnSuccessListener(object : OnSuccessListener<AppUpdateInfo> {
            override fun onSuccess(info: AppUpdateInfo) {
                this@SplashActivity.handleUpdate(appUpdateManager, appUpdateInfo)
            }
        })
    }

    private fun handleUpdate(appUpdateManager: AppUpdateManager, appUpdateInfo: Task<AppUpdateInfo>) {
        // Both branches run the immediate flow, so the constant's value does not change the
        // outcome.
        when (APP_UPDATE_TYPE_SUPPORTED) {
            IMMEDIATE -> handleImmediateUpdate(appUpdateManager, appUpdateInfo)
            else -> handleImmediateUpdate(appUpdateManager, appUpdateInfo)
        }
    }

    private fun handleImmediateUpdate(appUpdateManager: AppUpdateManager, appUpdateInfo: Task<AppUpdateInfo>) {
        // Starts the flow when an update is available or an already triggered one is in progress,
        // and only if the immediate type is allowed. Its result returns under REQUEST_UPDATE,
        // which onActivityResult passes over.
        if ((appUpdateInfo.result.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        || appUpdateInfo.result.updateAvailability() ==
                        UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS)
                // Request the update.
                && appUpdateInfo.result.isUpdateTypeAllowed(IMMEDIATE)) {
            appUpdateManager.startUpdateFlowForResult(
//                    // Pass the intent that is returned by 'getAppUpdateInfo()'.
                    appUpdateInfo.result
//                    // The current activity making the update request.
                    , IMMEDIATE, this, REQUEST_UPDATE
            )
        }

    }

    override fun onDestroy() {
        // Drops the delayed runnable so it cannot start login or the update check after the
        // activity is destroyed.
        if (mDelayHandler != null) {
            mDelayHandler?.removeCallbacks(mRunnable)
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        ViewUtils().makeFullScreen(this)
        // Handler() binds to the main looper here, and each resume restarts the splash delay,
        // dropping the callback an earlier resume posted.
        mDelayHandler?.removeCallbacks(mRunnable)
        mDelayHandler = Handler()
        mDelayHandler?.postDelayed(mRunnable, SPLASH_DELAY)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the login screen's answer counts: RESULT_OK opens MainActivity; any other result
        // just closes the splash. The update flow's answer leaves the splash as it is.
        if (requestCode != 12) return
        if (resultCode == Activity.RESULT_OK) {
            startActivity(Intent(applicationContext, MainActivity::class.java))
            finish()
        } else {
            finish()
        }
    }

    companion object {
        // Id to identify a dialog update request.
        private const val REQUEST_UPDATE = 100

        // Default to using IMMEDIATE app update flow.
        private const val APP_UPDATE_TYPE_SUPPORTED = AppUpdateType.IMMEDIATE
    }
}
