/*
 * Declares a lifecycle view model with no fields or methods, so it holds no state.
 */
package com.dev.common.view.profile

import androidx.lifecycle.ViewModel

class ProfileViewModel: ViewModel() {
}
