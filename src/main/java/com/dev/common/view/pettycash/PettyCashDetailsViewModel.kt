/*
 * An empty ViewModel subclass with no state or methods.
 */
package com.dev.common.view.pettycash

import androidx.lifecycle.ViewModel

class PettyCashDetailsViewModel : ViewModel() {
}
