/*
 * Holds fixed WeChat pay app id and secret strings.
 */
package com.calderix.svideo.wxapi

object PayConfig {

    //微信支付Appid
    val wxAppId = "YOUR_WX_APP_ID"
    //微信支付密钥
    val wxAppSecret = "YOUR_WX_APP_SECRET"

}
