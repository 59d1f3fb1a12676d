/*
 * Shows one CommonViewFragment built from the "resource" extra. That extra holds either a keyword
 * such as "Offers", "Help" or "Feedback", or a web page address. The get…Intent builders below
 * create intents carrying those extras.
 */
package com.dev.common.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dev.common.R
import com.dev.common.utils.viewUtils.ViewUtils
import com.dev.common.view.commonview.CommonViewFragment

class CommonViewActivity : AppCompatActivity() {
    var resourceType: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_view_activity)
        ViewUtils().makeFullScreen(this)
        resourceType = intent.getStringExtra("resource")
        // Only a fresh start creates the fragment, because on recreation the fragment manager
        // restores it. A missing "resource" extra makes the !! throw.
        if (savedInstanceState == null){
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.container, CommonViewFragment.newInstance(resourceType!!)).commitNow()
        }
    }
    /**
     * These builders are member functions, so calling them needs a CommonViewActivity instance.
     * Each one only sets the extra that onCreate passes to the fragment.
     */
    fun getOffersIntent(context: Context) : Intent {
        val intent = Intent(context, CommonViewActivity::class.java)
        intent.putExtra("resource" , "Offers")
        return intent
    }
    fun getPrivacyPolicy(context: Context) : Intent {
        val intent = Intent(context, CommonViewActivity::class.java)
        intent.putExtra("resource" , "https://portal.example/hrms/api2/v1/help/privacypolicy.html")
        return intent
    }

    fun getHelpIntent(context: Context) : Intent {
        val intent = Intent(context, CommonViewActivity::class.java)
        intent.putExtra("resource" , "Help")
        return intent
    }

    fun getFeedbackIntent(context: Context) : Intent {
        val intent = Intent(context, CommonViewActivity::class.java)
        intent.putExtra("resource" , "Feedback")
        return intent
    }

    fun getTermsOfServiceIntent(context: Context) : Intent {
        val intent = Intent(context, CommonViewActivity::class.java)
        intent.putExtra("resource", "https://portal.example/hrms/api2/v1/help/termsofservice.html")
        return intent
    }

}
