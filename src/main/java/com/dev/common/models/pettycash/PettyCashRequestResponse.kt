/*
 * Response wrapper extending BaseModel whose data key carries a single petty cash request, null
 * when absent.
 */
package com.dev.common.models.pettycash

import com.dev.common.models.BaseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PettyCashRequestResponse : BaseModel(){

    @Expose
    @SerializedName("data")
    var pettyCashRequest: PettyCashRequest? = null
}
