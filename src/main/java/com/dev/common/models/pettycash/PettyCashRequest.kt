/*
 * Models one petty cash request as exchanged in JSON, with its status, timestamps, people,
 * category, spending entries and amounts, all amounts kept as strings. Four secondary constructors
 * each fill only the fields one kind of call needs and leave every other field null; the companion
 * factories wrap three of them. create and payBill take the category id from the passed
 * PettyCashCategory, so a category whose id is null yields a request with a null categoryId. view
 * builds a request that carries only the id.
 */
package com.dev.common.models.pettycash

import com.dev.common.models.oauth.Profile
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class PettyCashRequest: Serializable {
    @Expose
    @SerializedName("accepted_at")
    var acceptedAt: String? = null
    @Expose
    @SerializedName("admin")
    var admin: Profile? = null
    @Expose
    @SerializedName("category")
    var category: PettyCashCategory? = null
    @Expose
    @SerializedName("created_at")
    var createdAt: String? = null
    @Expose
    @SerializedName("disbursed_at")
    var disbursedAt: String? = null
    @Expose
    @SerializedName("employee")
    var employee: Profile? = null
    @Expose
    @SerializedName("rejected_at")
    var rejectedAt: String? = null
    @Expose
    @SerializedName("returned_at")
    var returnedAt: String? = null
    @Expose
    @SerializedName("spending")
    var spending: List<PettyCashSpending>? = null
    @Expose
    @SerializedName("status_code")
    var statusCode: Int? = null
    @Expose
    @SerializedName("status_name")
    var statusName: String? = null
    @Expose
    @SerializedName("updated_at")
    var updatedAt: String? = null
    @Expose
    @SerializedName("id")
    var id: Int? = null
    @Expose
    @SerializedName("category_id")
    var categoryId: Int? = null
    @Expose
    @SerializedName("requested_amount")
    var requestedAmount: String? = null
    @Expose
    @SerializedName("description")
    var description: String? = null
    @Expose
    @SerializedName("mobile")
    var mobile: String? = null
    @Expose
    @SerializedName("num")
    var num: Int? = null

    @Expose
    @SerializedName("disbursed_amount")
    var disbursedAmount: String? = null

    @Expose
    @SerializedName("spent_amount")
    var spentAmount: String? = null

    /**
     * The property name is the snake_case JSON key rather than camelCase like its neighbours, so
     * Kotlin callers and the six-argument constructor use returned_amount.
     */
    @Expose
    @SerializedName("returned_amount")
    var returned_amount: String? = null

    @Expose
    @SerializedName("balance")
    var balance: String? = null
    /**
     * Used by create; mobile, num, id and all the other fields stay null.
     */
    constructor(categoryId :Int?, requestedAmount: String?, description: String?){
        this.categoryId=categoryId
        this.requestedAmount=requestedAmount
        this.description=description
    }

    /**
     * Used by payBill; unlike the other constructors, description is a non-null String here, so a
     * null description cannot be passed.
     */
    constructor(categoryId :Int?, requestedAmount: String?, mobile: String?, num:Int?, description: String){
        this.categoryId=categoryId
        this.mobile=mobile
        this.requestedAmount=requestedAmount
        this.num=num
        this.description=description
    }

    /**
     * Used by view; only id is set and every other field stays null.
     */
    constructor(id :Int?){
        this.id=id
    }
    /**
     * Sets the amount breakdown fields; no companion factory calls this constructor, so callers
     * invoke it directly.
     */
    constructor(categoryId :Int?,disbursedAmount: String?,spentAmount :String?, requestedAmount: String?, returned_amount:String?, balance :String?){
        this.categoryId=categoryId
        this.disbursedAmount=disbursedAmount
        this.spentAmount=spentAmount
        this.requestedAmount=requestedAmount
        this.returned_amount=returned_amount
        this.balance=balance
    }
    companion object{
        fun create(amount :String, description:String, category: PettyCashCategory):PettyCashRequest{
            return PettyCashRequest(category.id,amount,description)
        }

        fun payBill(amount :String, mobile:String, num:Int, description:String, category: PettyCashCategory):PettyCashRequest{
            return PettyCashRequest(category.id,amount,mobile, num, description)
        }

        fun view(id:Int):PettyCashRequest{
            return PettyCashRequest(id)
        }

    }
}
