/*
 * Gson model of one salary advance request: the employee Profile, status code and name, balance,
 * amounts, creation time and id. The companion factories build instances that hold a single field,
 * with create setting only the requested amount and view only the id, leaving the rest null.
 */
package com.dev.common.models.advance

import com.dev.common.models.oauth.Profile
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class SalaryAdvanceRequest : Serializable {

    @Expose
    @SerializedName("employee")
    var employee: Profile? = null

    @Expose
    @SerializedName("status_code")
    var status_code: Int? = null

    @Expose
    @SerializedName("status_name")
    var statusName: String? = null

    @Expose
    @SerializedName("balance")
    var balance: String? = null

    @Expose
    @SerializedName("created_at")
    var createdAt: String? = null

    @Expose
    @SerializedName("disbursed_amount")
    var disbursedAmount: String? = null

    @Expose
    @SerializedName("requested_amount")
    var requestedAmount: String? = null

    @Expose
    @SerializedName("id")
    var id: Int? = null

    companion object {
        /**
         * For example, create("500") yields requestedAmount "500" with every other field null.
         */
        fun create(amount: String): SalaryAdvanceRequest {
            return SalaryAdvanceRequest(amount)
        }

        fun view(id: Int?): SalaryAdvanceRequest {
            return SalaryAdvanceRequest(id)
        }


    }

    constructor(requestedAmount: String?) {
        this.requestedAmount = requestedAmount
    }

    /**
     * view passes its Int? value here, because a bare null literal would be ambiguous between the
     * two constructors.
     */
    constructor(id: Int?) {
        this.id = id
    }
}
