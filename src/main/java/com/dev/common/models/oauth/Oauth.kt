/*
 * A response envelope whose data object is read into profile. Gson and Room use the no-arg primary
 * constructor.
 */
package com.dev.common.models.oauth

import androidx.room.Ignore
import com.dev.common.models.BaseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Oauth() : BaseModel() {

    @SerializedName("data")
    @Expose
    var profile: Profile? = null
    @Ignore
    constructor(profile: Profile?) : this() {
        this.profile = profile
    }

}
