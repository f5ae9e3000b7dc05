/*
 * Holds five merchant figures as nullable Strings, so any arithmetic needs parsing first.
 */
package com.calderix.svideo.bean

class MerchantInfoBean {
    var today_turnover: String? = null
    var total_turnover: String? = null
    var goods_balance: String? = null
    var freeze_goods_balance: String? = null
    var send_out_goods: String? = null
}
