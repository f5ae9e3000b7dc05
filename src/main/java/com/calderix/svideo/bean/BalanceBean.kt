/*
 * Mutable holder whose six fields are all nullable Strings, defaulting to null.
 */
package com.calderix.svideo.bean

class BalanceBean {
    var money: String? = null
    var operation_type: String? = null
    var operation: String? = null
    var coin: String? = null
    var create_time: String? = null
    var time: String? = null
}
