/*
 * Holds optional labels for a dialog's positive, negative and neutral buttons, and any of them may
 * be null.
 */
package com.dev.common.utils.viewUtils

data class SimpleDialogModel(
    val positive: String?,
    val negative: String?,
    val neutral: String?
)
