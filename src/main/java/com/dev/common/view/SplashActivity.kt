package com.dev.common.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import com.dev.common.R
import com.dev.common.data.local.PrefrenceManager
import com.dev.common.utils.viewUtils.ViewUtils
import com.dev.common.view.auth.AuthViewModel
import com.dev.common.view.main.MainActivity

class SplashActivity : AppCompatActivity() {
    private val SPLASH_DELAY: Long = 2000 //2 seconds

    private var mDelayHandler: Handler? = null

    private lateinit var viewModel: AuthViewModel
    private fun isNotLoggedIn():Boolean{
        // Counts as logged in only when the stored login status is nonzero and the fetched profile
        // has a non-null first_name. For example, status 0 returns true whatever the profile
        // holds, and status 1 with a null profile also returns true.
        return !(PrefrenceManager(this).getLoginStatus() !=0 && (viewModel.getProfile().profile != null && viewModel.getProfile().profile!!.first_name !=  null))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        ViewUtils().makeFullScreen(this)
        this.viewModel = ViewModelProviders
            .of(this)
            .get(AuthViewModel::class.java)

        val txtCopyRights = findViewById<TextView>(R.id.txtCopyRight)
        txtCopyRights.setText(getString(R.string.copyright_notice,"2020"))
    }

    public override fun onDestroy() {

        // Remove the pending splash callback
        if(mDelayHandler !=null) {
            mDelayHandler!!.removeCallbacks(mRunnable)
        }

        super.onDestroy()
    }

    private val mRunnable: Runnable = object : Runnable {
        override fun run() {
            // onActivityResult runs before onResume and calls finish, so a runnable posted again
            // by that resume stops here instead of navigating twice.
            if (!isFinishing) {
                if(isNotLoggedIn()){
                    val loginIntent = AuthActivity.getLoginIntent(this@SplashActivity)
                    // onActivityResult never checks this request code, only the result code.
                    startActivityForResult(loginIntent,12)
                }else{
                    val mainIntent = Intent(applicationContext, MainActivity::class.java)
                    startActivity(mainIntent)
                    finish()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        ViewUtils().makeFullScreen(this)


            // Drop the callback an earlier resume posted, then initialize the Handler
            mDelayHandler?.removeCallbacks(mRunnable)
            mDelayHandler = Handler()

            // Add the Callback to the Handler
            mDelayHandler!!.postDelayed(mRunnable, SPLASH_DELAY)
    }

    /**
     * Any result other than RESULT_OK, cancellation included, closes the splash without opening
     * the main screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode == Activity.RESULT_OK){
            startActivity(Intent(applicationContext,MainActivity::class.java))
            finish()
        }else{
            finish()
        }
    }


}
