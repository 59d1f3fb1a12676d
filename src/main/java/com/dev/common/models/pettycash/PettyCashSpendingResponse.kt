/*
 * Response wrapper extending BaseModel whose data key carries a single spending entry, null when
 * absent.
 */
package com.dev.common.models.pettycash

import com.dev.common.models.BaseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PettyCashSpendingResponse : BaseModel(){

    @Expose
    @SerializedName("data")
    var pettyCashRequestSpending: PettyCashSpending? = null
}
