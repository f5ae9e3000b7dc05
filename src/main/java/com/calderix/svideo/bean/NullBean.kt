/*
 * Serves as the data type of every BaseResponse<NullBean> reply, including the shipping and logout
 * replies, whose data the screens do not read.
 */
package com.calderix.svideo.bean

/**
 * The data of the replies that carry no list. Each endpoint fills only the fields it returns, and
 * the rest stay null.
 */
class NullBean {
    var image_url: String? = null
    var video_url: String? = null
    var token: String? = null
    var user_id: String? = null
    var orderid: String? = null
    var download_url: String? = null
    var download_name: String? = null
    var unionid: String? = null
}
