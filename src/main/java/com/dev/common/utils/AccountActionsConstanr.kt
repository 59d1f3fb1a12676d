/*
 * Holds two mutable integer codes named for account actions; each instance starts with the same
 * fixed values.
 */
package com.dev.common.utils

class AccountActionsConstanr {
    var forgotPasswordAction=0x78
    var createAccountAction=0x7A
}
