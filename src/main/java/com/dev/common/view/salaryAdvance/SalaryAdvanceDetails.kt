/*
 * Hosts the detail screen for one salary advance request. It reads the request id from the
 * "resource" extra that the companion's getIntent builders set. On first creation it then chooses
 * the admin or regular details fragment from the profile role held by SalaryAdvanceViewModel.
 */
package com.dev.common.view.salaryAdvance

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders

import com.dev.common.R
import com.dev.common.models.advance.SalaryAdvanceRequest
import com.dev.common.utils.Constants

class SalaryAdvanceDetails :AppCompatActivity() {

    var resourceId:Int?=null
        private set
    private lateinit var viewModel: SalaryAdvanceViewModel;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.salary_advance_details_activity);
        viewModel = ViewModelProviders.of(this).get(SalaryAdvanceViewModel::class.java);

        // A missing extra yields the default 0, so resourceId is non-null from here on.
        this.resourceId = intent.getIntExtra("resource",0);

        // Runs only on a fresh start. After recreation, the fragment manager restores the fragment
        // already in the container.
        if (savedInstanceState == null) {
            if (this.resourceId == null){
                onBackPressed();
            }else {
                // Admins get the admin details screen, everyone else the regular one
                if (viewModel.getProfile().profile?.role == Constants.Admin.name) {
                    // commitNow applies the replacement synchronously, before onCreate returns.
                    supportFragmentManager.beginTransaction()
                            .replace(R.id.container, AdminSalaryAdvanceDetailsFragment.newInstance(this.resourceId!!))
                            .commitNow();
                }else{
                    supportFragmentManager.beginTransaction()
                            .replace(R.id.container, SalaryAdvanceDetailsFragment.newInstance(this.resourceId!!))
                            .commitNow();
                }
            }

        }
    }


    companion object {
        /**
         * Both builders store the id under the "resource" key that onCreate reads. This one takes
         * it from the request's id.
         */
        fun getIntent(context: Context, salaryAdvanceRequest: SalaryAdvanceRequest): Intent? {
            val intent = Intent(context,SalaryAdvanceDetails::class.java);
            intent.putExtra("resource",salaryAdvanceRequest.id);
            return intent;
        }
        fun getIntent(context: Context,resourceId:Int):Intent?{
            val intent = Intent(context,SalaryAdvanceDetails::class.java);
            intent.putExtra("resource",resourceId);
            return intent;
        }
    }


}
