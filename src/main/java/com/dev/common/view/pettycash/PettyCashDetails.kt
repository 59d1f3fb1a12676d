/*
 * Hosts the details screen for one petty cash request, whose id is carried in the "resource"
 * extra. On first creation it reads the access level from the view model's profile. Finance,
 * Approver and superadmin users, compared ignoring case, get AdminPettyCashDetailsFragment in the
 * container; everyone else gets PettyCashDetailsFragment. After a recreation the fragment manager
 * restores the fragment, so no new one is added.
 */
package com.dev.common.view.pettycash

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import com.dev.common.R
import com.dev.common.models.pettycash.PettyCashRequest

class PettyCashDetails : AppCompatActivity() {
    /**
     * Set in onCreate from the "resource" extra, which reads as 0 when the extra is absent. Only
     * this class can assign it.
     */
    var resourceId: Int? = null
        private set


    private lateinit var viewModel: PettyCashViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.petty_cash_details_activity)
        viewModel = ViewModelProviders.of(this).get(PettyCashViewModel::class.java)

        resourceId = intent.getIntExtra("resource", 0)
        if (savedInstanceState == null) {
            if(resourceId != null){
              val profile = viewModel.profile
              if(profile.profile?.access_level.equals("finance",true) ||
                      profile.profile?.access_level.equals("Approver",true) ||
                      profile.profile?.access_level.equals("superadmin",true))
                      // commitNow puts the fragment in place before onCreate returns.
                      supportFragmentManager.beginTransaction()
                    .replace(
                        R.id.container,
                        AdminPettyCashDetailsFragment.newInstance(resourceId!!)
                    )
                    .commitNow()
              else
                      supportFragmentManager.beginTransaction()
                          .replace(
                              R.id.container,
                              PettyCashDetailsFragment.newInstance(resourceId!!)
                          )
                          .commitNow()
            } else
                onBackPressed()


        }

    }

    companion object{
        /**
         * Both builders store the id under "resource", the key that onCreate reads.
         */
        fun getIntent(context: Context, pettyCashRequest: PettyCashRequest): Intent? {
            val intent = Intent(context, PettyCashDetails::class.java)
            intent.putExtra("resource", pettyCashRequest.id)
            return intent
        }
        fun getIntent(context: Context, id: Int): Intent? {
            val intent = Intent(context, PettyCashDetails::class.java)
            intent.putExtra("resource", id)
            return intent
        }
    }
}
