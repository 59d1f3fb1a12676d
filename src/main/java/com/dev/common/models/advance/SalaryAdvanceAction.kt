/*
 * Serializable holder for an action on a salary advance: the entity and its type, an action code,
 * a request id, an amount and employee details. The custom getters only return the backing field.
 */
package com.dev.common.models.advance

import java.io.Serializable

class SalaryAdvanceAction : Serializable {

    var actionEntity: Int? = 0
        get() = field

    var action: Int? = 1
        get() = field

    var employeeName: String? = ""
        get() = field

    var employeeMobile: String? = ""
        get() = field

    var actionEntityType: String? = null
        get() = field

    var id: Int? = null
        get() = field

    var amount: String? = null
        get() = field

    var employee_id: Int? = null
        get() = field

    constructor()

    /**
     * Overwrites every field, so omitted employee arguments become null rather than the
     * empty-string defaults that the no-argument constructor keeps.
     */
    constructor(
        actionEntity: Int?, actionEntityType: String?, action: Int?,
        id: Int?, amount: String?, employee_id: Int? = null, employeeName: String? = null,
        employeeMobile: String? = null
    ) {
        this.actionEntity = actionEntity
        this.actionEntityType = actionEntityType
        this.action = action
        this.id = id
        this.amount = amount
        this.employee_id = employee_id
        this.employeeName = employeeName
        this.employeeMobile = employeeMobile
    }

}
