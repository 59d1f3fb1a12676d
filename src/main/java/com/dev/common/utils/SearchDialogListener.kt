/*
 * Callback delivering a possibly null selected SearchModel together with its position.
 */
package com.dev.common.utils

import com.dev.common.utils.custom.SearchModel

interface SearchDialogListener<T> {
    fun onResults(item: SearchModel<T>?, position: Int)
}
