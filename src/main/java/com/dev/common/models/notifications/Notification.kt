/*
 * A single notification as Gson maps it from JSON. Every field is nullable, so a key missing from
 * the payload leaves its property null. The timestamps stay as raw strings and are not parsed.
 */
package com.dev.common.models.notifications

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Notification:Serializable {
    @SerializedName("created_at")
    @Expose
    var createdAt: String? = null

    @SerializedName("employee_id")
    @Expose
    var employeeId: Int? = null

    @SerializedName("id")
    @Expose
    var id: Int? = null

    /**
     * Because the type is Any?, Gson fills it with whatever shape arrives: a LinkedTreeMap for an
     * object, a List for an array, a Double for any number, or a String or Boolean.
     */
    @SerializedName("intent")
    @Expose
    var intent: Any? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("resource_id")
    @Expose
    var resourceId: Int? = null

    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("updated_at")
    @Expose
    var updatedAt: String? = null

}
