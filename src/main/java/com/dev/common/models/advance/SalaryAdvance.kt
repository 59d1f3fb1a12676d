/*
 * Gson model that pairs a list of salary advance requests with a total balance kept as a raw
 * string.
 */
package com.dev.common.models.advance

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class SalaryAdvance : Serializable {

    @Expose
    @SerializedName("requests")
    var requests: ArrayList<SalaryAdvanceRequest>? = null

    @SerializedName("total_balance")
    @Expose
    var totalBalance: String? = null

}
