/*
 * One petty cash category read from JSON: its text and numeric id, each null when its key is
 * missing.
 */
package com.dev.common.models.pettycash

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class PettyCashCategory:Serializable {
    @Expose
    @SerializedName("category")
    var category: String? = null
    @Expose
    @SerializedName("id")
    var id: Int? = null

}
