/*
 * Profile holder where text and count fields are nullable Strings, while is_follow and
 * is_bindin_wx are Int flags defaulting to 0.
 */
package com.calderix.svideo.bean

class UserBean {
    var user_id: String? = null
    var nickname: String? = null
    var phone: String? = null
    var headimg: String? = null
    var sex: String? = null
    var signature: String? = null
    /**
     * Counts such as this one are Strings, so arithmetic on them needs parsing.
     */
    var fans_num: String? = null
    var follow_num: String? = null
    var praise_num: String? = null
    var collection_num: String? = null
    var tixian_msg: String? = null
    var online:String?=null
    var online_content:String?=null
    var is_follow =0
    var is_bindin_wx=0
}
