/*
 * Response wrapper that adds a single salary advance request, read from the JSON "data" key, to
 * BaseModel's fields.
 */
package com.dev.common.models.advance

import com.dev.common.models.BaseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SalaryAdvanceRequestResponse : BaseModel() {

    @Expose
    @SerializedName("data")
    var salaryAdvanceRequest: SalaryAdvanceRequest? = null

}
