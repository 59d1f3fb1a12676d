package com.dev.common.view.main

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.dev.common.R
import com.dev.common.utils.viewUtils.ViewUtils

/**
 * Admin entry screen that hosts the admin main menu in R.id.container.
 */
class AdminMainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val viewUtils = ViewUtils()
        viewUtils.makeFullScreen(this)
        var permissions  = arrayOf(Manifest.permission.WRITE_SETTINGS)
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_SETTINGS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissions, 102);
        }


        // commitNow runs synchronously, so the "main" fragment is attached before onCreate
        // returns. On recreation the FragmentManager restores it, so it is added only once.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
                .add(R.id.container, AdminMainMenuFragment.newInstance(), "main")
                .commitNow()
    }
}
