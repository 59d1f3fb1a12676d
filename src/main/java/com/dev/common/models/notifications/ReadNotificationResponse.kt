/*
 * Has the same shape as NotificationsResponse: the data key is read as a list of Notification
 * records.
 */
package com.dev.common.models.notifications

import com.dev.common.models.BaseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ReadNotificationResponse:BaseModel() {
    @SerializedName("data")
    @Expose
    var data: List<Notification>? = null

}
