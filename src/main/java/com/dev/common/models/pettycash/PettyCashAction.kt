/*
 * Serializable holder for one action on a petty cash entity; employee name and mobile default to
 * empty strings.
 */
package com.dev.common.models.pettycash

import java.io.Serializable

class PettyCashAction(
    var actionEntity:Int?, var actionEntityType:String?,
    var action:Int?, var id:Int?,
    var amount:String?, var employee_id:Int?,
    var employeeName:String?="",var employeeMobile:String?=""
):Serializable
