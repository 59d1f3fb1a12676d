/*
 * An id and a version code returned by the server, both nullable.
 */
package com.dev.common.models.oauth

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AppVersion {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("version_code")
    @Expose
    var versionCode: String? = null

}
