package com.dev.common.view.auth

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dev.common.R
import com.dev.common.view.auth.ui.account.AccountFragment

/**
 * Hosts AccountFragment, which sets this activity's result and finishes it after an update.
 */
class AccountActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_view_activity)
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, AccountFragment.newInstance())
                .commitNow()
    }
}
