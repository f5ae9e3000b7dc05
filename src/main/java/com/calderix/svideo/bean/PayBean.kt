package com.calderix.svideo.bean

import com.google.gson.annotations.SerializedName

class PayBean {
    var alipay: String? = null

    /**
     * appid	String	是	应用ID
     */
    var appid: String? = null

    /**
     * partnerid	string	是	商户号
     */
    var partnerid: String? = null

    /**
     * prepayid	string	是	预支付交易会话ID
     */
    var prepayid: String? = null

    /**
     * package	string	是	扩展字段
     */
    @SerializedName("package")
    var packageX: String? = null
    /**
     * Has no SerializedName, so Gson fills it only from a key named packageValue, never from
     * package.
     */
    var packageValue: String? = null

    /**
     * noncestr	string	是	随机字符串
     */
    var noncestr: String? = null

    /**
     * timestamp	string	是	时间戳
     */
    var timestamp: String? = null

    /**
     * sign	string	是	签名
     */
    var sign: String? = null
}
