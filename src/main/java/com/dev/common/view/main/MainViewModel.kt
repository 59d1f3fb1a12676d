/*
 * Declares a ViewModel with no state or methods of its own.
 */
package com.dev.common.view.main

import androidx.lifecycle.ViewModel

class MainViewModel : ViewModel() {

}
