/*
 * Response wrapper extending BaseModel that reads the request list from a top-level requests key
 * rather than from data.
 */
package com.dev.common.models.pettycash

import com.dev.common.models.BaseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class PettyCashRequestsItemsResponse : BaseModel(){

    @Expose
    @SerializedName("requests")
    var requests: ArrayList<PettyCashRequest>? = null

}
