/*
 * Reads a notification count from the data key of a response.
 */
package com.dev.common.models.notifications

import com.dev.common.models.BaseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NotificationsCountResponse:BaseModel() {
    @SerializedName("data")
    @Expose
    var data: Int = 0
}
