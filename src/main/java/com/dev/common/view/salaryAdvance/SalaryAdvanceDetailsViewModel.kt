/*
 * Empty ViewModel with no state; the details fragment uses SalaryAdvanceViewModel.
 */
package com.dev.common.view.salaryAdvance

import androidx.lifecycle.ViewModel

class SalaryAdvanceDetailsViewModel : ViewModel() {
}
