/*
 * A response envelope whose data array is read into a list of Notification records.
 */
package com.dev.common.models.notifications

import com.dev.common.models.BaseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NotificationsResponse:BaseModel() {
    @SerializedName("data")
    @Expose
    var data: List<Notification>? = null

}
