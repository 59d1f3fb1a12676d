/*
 * Response wrapper that adds a balance record, read from the JSON "data" key, to BaseModel's
 * fields.
 */
package com.dev.common.models.admin

import androidx.room.Ignore
import com.dev.common.models.BaseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BalanceResponse : BaseModel {
    @SerializedName("data")
    @Expose
    var balance: Balance? = null

    constructor() : super()

    @Ignore
    constructor(balance: Balance?) : super() {
        this.balance = balance
    }

}
