/*
 * Serializable filter carrying a single nullable status code value.
 */
package com.dev.common.models.pettycash

import java.io.Serializable

class PettyCashFilter(var status_code:Int?):Serializable
