/*
 * A response envelope whose data array is read into departments as Department objects.
 */
package com.dev.common.models.oauth

import com.dev.common.models.BaseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DepartmentsResponse:BaseModel() {
    @SerializedName("data")
    @Expose
    var departments: List<Department>? = null
}
