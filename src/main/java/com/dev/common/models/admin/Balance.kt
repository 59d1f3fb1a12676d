/*
 * Serializable Gson model of one balance record with an id, a creation time and the amount kept as
 * a raw string.
 */
package com.dev.common.models.admin

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Balance : Serializable {
    @SerializedName("created_at")
    @Expose
    var createdAt: String? = null

    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("amount")
    @Expose
    var amount: String? = null

}
