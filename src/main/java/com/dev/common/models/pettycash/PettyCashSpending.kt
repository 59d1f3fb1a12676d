/*
 * Models one spending entry against a petty cash request. The primary constructor sets the request
 * id, the amount, the description and an optional receipt image URL. The id and the created and
 * updated timestamps start null, and neither the constructor nor create sets them. create just
 * forwards its arguments to that constructor.
 */
package com.dev.common.models.pettycash

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class PettyCashSpending(requestId :Int,amountSpent: String,description :String, receiptImageUrl:String?): Serializable {
    @Expose
    @SerializedName("created_at")
    var createdAt: String? = null
    @Expose
    @SerializedName("id")
    var id: Int? = null
    @Expose
    @SerializedName("updated_at")
    var updatedAt: String? = null
    @Expose
    @SerializedName("request_id")
    var requestId: Int? = requestId
    @Expose
    @SerializedName("amount_spent")
    var amountSpent: String? = amountSpent
    @Expose
    @SerializedName("description")
    var description: String? = description
    @Expose
    @SerializedName("receipt_image_url")
    var receiptImageUrl: String? = receiptImageUrl
    companion object{
        fun create(requestId :Int,amountSpent: String,description :String, receiptImageUrl:String?):PettyCashSpending{
            return PettyCashSpending(requestId, amountSpent,description, receiptImageUrl)
        }
    }
}
