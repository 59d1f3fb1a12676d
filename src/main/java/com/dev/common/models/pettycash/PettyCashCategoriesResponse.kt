/*
 * Response wrapper extending BaseModel whose data key holds the list of petty cash categories,
 * null when the key is absent.
 */
package com.dev.common.models.pettycash

import com.dev.common.models.BaseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class PettyCashCategoriesResponse : BaseModel(){
    @Expose
    @SerializedName("data")
    var data: ArrayList<PettyCashCategory>? = null

}
