/*
 * One uploaded file's two link strings, as listed in ImageUpload. Gson fills them, and the class
 * is Serializable.
 */
package com.dev.common.models.oauth

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class uRL() :Serializable{
    /**
     * Both keys are camelCase in the JSON, unlike the snake_case keys used elsewhere.
     */
    @SerializedName("hyperLinkUrl")
    @Expose
    var hyperLinkUrl: String? = null

    @SerializedName("physicalUrl")
    @Expose
    var physicalUrl: String? = null

}
