/*
 * Response wrapper that carries requests from two JSON keys: a top-level "requests" array and a
 * SalaryAdvance under "data".
 */
package com.dev.common.models.advance

import com.dev.common.models.BaseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SalaryAdvanceRequestsResponse : BaseModel() {
    @Expose
    @SerializedName("requests")
    var requests: ArrayList<SalaryAdvanceRequest>? = null

    @Expose
    @SerializedName("data")
    var salaryAdvance: SalaryAdvance? = null
}
