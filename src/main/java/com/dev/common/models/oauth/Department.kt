/*
 * An id and name pair for a department; Profile embeds it and DepartmentsResponse lists it.
 */
package com.dev.common.models.oauth

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Department{
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("department")
    @Expose
    var department: String? = null

}
