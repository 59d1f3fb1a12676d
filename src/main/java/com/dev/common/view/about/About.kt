/*
 * Fills the about screen from the installed package's version name and the current year, and
 * closes on back.
 */
package com.dev.common.view.about

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dev.common.R
import java.util.Calendar

/**
 * The app's name, version and copyright line.
 */
class About : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_app)
        // Read from the package manager for this app's own package.
        val version = packageManager.getPackageInfo(packageName, 0).versionName
        findViewById<TextView>(R.id.txt_about_version).text = "Version $version"
        findViewById<TextView>(R.id.txt_about_copyright).text =
            getString(R.string.copyright_notice, Calendar.getInstance().get(Calendar.YEAR).toString())
        findViewById<Button>(R.id.btn_about_back).setOnClickListener { finish() }
    }
}
