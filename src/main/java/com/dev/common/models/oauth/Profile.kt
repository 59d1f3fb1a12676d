/*
 * One user's account data, kept both as a Room entity and as a Gson-mapped JSON object, and
 * Serializable so it can be passed whole. Room builds rows through the public no-arg constructor,
 * because every other constructor is marked @Ignore. Those constructors fill only the name, email,
 * mobile and password fields and leave the rest null. Several property names differ from their
 * JSON keys, so a rename must keep the @SerializedName values unchanged.
 */
package com.dev.common.models.oauth

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import kotlin.jvm.JvmSuppressWildcards

/**
 * The table's primary key is id, and a separate index is declared on that same column.
 */
@Entity(primaryKeys = ["id"],indices = [Index(value = ["id"])])
@JvmSuppressWildcards
class Profile :Serializable {

    constructor()

    /**
     * This sets only email and password; the name and mobile fields stay null.
     */
    @Ignore
    constructor( email: String?,  password: String?) : this() {
       this.email=email
        this.password=password
    }

    @Ignore
    constructor( firstName:String?, email: String?,password: String?) : this() {
        this.first_name=firstName
        // This constructor stores empty strings in last_name and mobile, not null as the
        // email-and-password constructor leaves them.
        this.last_name=""
        this.email=email
        this.mobile=""
        this.password=password
    }

    /**
     * All five fields are copied as given, and a null argument stays null.
     */
    @Ignore
    constructor(firstName: String?,  lastName: String?,  email: String?,  mobile: String?, password: String?):this(){
        this.first_name=firstName
        this.last_name=lastName
        this.email=email
        this.mobile=mobile
        this.password=password

    }

    /**
     * Only email is set, and every other field keeps its null default.
     */
    @Ignore constructor( email: String?):this(){
        this.email=email
    }
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("firebase_token")
    @Expose
    var firebaseToken: String? = null

    @SerializedName("firstname")
    @Expose
    var first_name: String? = null

    /**
     * middle_name is read from the key surname and last_name from lastname, so the Kotlin names do
     * not match the keys one to one.
     */
    @SerializedName("surname")
    @Expose
    var middle_name: String? = null

    @SerializedName("lastname")
    @Expose
    var last_name: String? = null

    @SerializedName("contact")
    @Expose
    var mobile:String?= null

    @SerializedName("email")
    @Expose
    var  email:String?= null

    @SerializedName("wiselywallet_admin")
    @Expose
    var  wiselywallet_admin:Int?= null

    @SerializedName("password")
    @Expose
    var  password:String?= null

    @SerializedName("access_level")
    @Expose
    var  access_level:String?= null

    @SerializedName("token")
    @Expose
    var token: String?=null

    @SerializedName("role")
    @Expose
    var role: String?=null

    @SerializedName("otpCode")
    var otpCode: String?=null

    @SerializedName("created_at")
    @Expose
    var createdAt: String? = null

    /**
     * The property name status differs from its JSON key. Gson matches the key exactly, so
     * changing the annotation value breaks parsing.
     */
    @SerializedName("achve_status")
    @Expose
    var status: Int? = null

    @SerializedName("updated_at")
    @Expose
    var updatedAt: String? = null

    @SerializedName("department")
    @Expose
    var department: Department? = null

    @SerializedName("departmentId")
    @Expose
    var departmentId: Int? = null


}
