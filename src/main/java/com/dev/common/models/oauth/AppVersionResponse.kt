/*
 * A response envelope that maps the JSON data object to an AppVersion record.
 */
package com.dev.common.models.oauth

import com.dev.common.models.BaseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AppVersionResponse:BaseModel() {
    @SerializedName("data")
    @Expose
    var version: AppVersion? = null

}
