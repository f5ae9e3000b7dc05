/*
 * Builds a WeChat pay request from the fields of a server-supplied PayBean and sends it through
 * the shared APP.wxApi. judgeCanGo reports whether WeChat is installed, and shows a toast when it
 * is not.
 */
package com.calderix.svideo.wxapi

import com.aaron.baselib.tools.EasyToast
import com.calderix.svideo.APP
import com.calderix.svideo.bean.PayBean
import com.tencent.mm.opensdk.modelpay.PayReq

import java.util.Date

class WxPayHelper(private var appId: String) {

    fun wxPay(params: PayBean) {
        val req = PayReq()
        req.appId = params.appid
        req.partnerId = params.partnerid
        req.prepayId = params.prepayid
        req.nonceStr = params.noncestr
        req.timeStamp = params.timestamp
        req.packageValue = "Sign=WXPay"
        req.sign = params.sign
        req.extData = "app data"

        // Registers the appId passed to the constructor, which can differ from req.appId, since
        // that one is taken from params.
        APP.wxApi.registerApp(appId)
        APP.wxApi.sendReq(req)
    }

    private val timeStamp: String
        get() = (Date().time / 1000).toString()

    fun judgeCanGo(): Boolean {
        if (!APP.wxApi.isWXAppInstalled) {
            EasyToast.getDEFAULT().show("请先安装微信应用")
            return false
        }
        return true
    }
}
