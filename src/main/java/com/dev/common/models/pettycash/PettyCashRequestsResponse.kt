/*
 * Response wrapper extending BaseModel that can hold a PettyCash summary under data and also a
 * separate top-level requests list; either may be null.
 */
package com.dev.common.models.pettycash

import com.dev.common.models.BaseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class PettyCashRequestsResponse : BaseModel(){

    @Expose
    @SerializedName("data")
    var PettyCash: PettyCash? = null
    @Expose
    @SerializedName("requests")
    var requests: ArrayList<PettyCashRequest>? = null

}
