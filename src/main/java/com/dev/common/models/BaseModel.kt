/*
 * Serializable base for Gson-parsed API responses, holding a success flag, pagination fields, a
 * message, errors, and a status code and message that subclasses extend with their own data field.
 * Every field is nullable and starts null, so a key missing from the JSON leaves it null.
 */
package com.dev.common.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

open class BaseModel : Serializable {

	@Expose
	@SerializedName("success")
	var success: Boolean? = null

	@SerializedName("current_page")
	@Expose
	var currentPage: Int? = null

	@Expose
	@SerializedName("first_page_url")
	var firstPageUrl: String? = null

	@Expose
	@SerializedName("from")
	var from: Int? = null

	@Expose
	@SerializedName("last_page")
	var lastPage: Int? = null

	@Expose
	@SerializedName("last_page_url")
	var lastPageUrl: String? = null

	@Expose
	@SerializedName("next_page_url")
	var nextPageUrl: String? = null

	@Expose
	@SerializedName("path")
	var path: String? = null

	@Expose
	@SerializedName("per_page")
	var perPage: Int? = null

	/**
	 * Typed Any, so Gson stores whatever JSON value appears here, such as a string or null,
	 * without converting it.
	 */
	@Expose
	@SerializedName("prev_page_url")
	var prevPageUrl: Any? = null

	@Expose
	@SerializedName("to")
	var to: Int? = null

	@Expose
	@SerializedName("total")
	var total: Int? = null

	@Expose
	@SerializedName("message")
	var message: String? = null

	@Expose
	@SerializedName("errors")
	var errors: List<Any>? = null

	@Expose
	@SerializedName("status_code")
	var statusCode: Int? = null

	@Expose
	@SerializedName("status_message")
	var statusMessage: String? = null

}
