/*
 * A standalone upload envelope that does not extend BaseModel. It declares its own data, errors,
 * message, status code, status text and success fields, and all of them are nullable.
 */
package com.dev.common.models.oauth

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ImageUploadResponse:Serializable {
    @SerializedName("data")
    @Expose
    var data: ImageUpload? = null

    @SerializedName("errors")
    @Expose
    var errors: List<String>? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("status_code")
    @Expose
    var statusCode: Int? = null

    @SerializedName("status_message")
    @Expose
    var statusMessage: String? = null

    /**
     * A missing success key reads as null, not false, so callers must handle all three states.
     */
    @SerializedName("success")
    @Expose
    var success: Boolean? = null

}
