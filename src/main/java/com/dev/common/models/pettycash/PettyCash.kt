/*
 * Holds a petty cash summary read from JSON: the total balance as a string, plus the list of
 * requests.
 */
package com.dev.common.models.pettycash

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

class PettyCash:Serializable {
    @Expose
    @SerializedName("total_balance")
    var totalBalance: String? = null
    @Expose
    @SerializedName("requests")
    var requests: ArrayList<PettyCashRequest>? = null

}
