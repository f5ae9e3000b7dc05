/*
 * Lets the shared WeChat API object decode the intent WeChat opens this screen with and call back
 * onReq or onResp, then turns a successful login answer into an app event.
 */
package com.calderix.svideo.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.calderix.svideo.APP
import com.calderix.svideo.bean.EventLoginBean
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.greenrobot.eventbus.EventBus

/**
 * Opened by the WeChat SDK with WeChat's answer to a login request (SendAuth): an authorised
 * answer's code goes out as EventLoginBean 90027 to the screen that asked (LoginActivity,
 * WithdrawalActivity), then this invisible screen closes.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // handleIntent returns false for an intent it cannot read, and the screen then closes at
        // once.
        if (!APP.wxApi.handleIntent(intent, this)) finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return the new intent when the running screen is reused.
        setIntent(intent)
        if (!APP.wxApi.handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        // A refused or cancelled login carries no code: nothing is posted.
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // Only the code travels; the two other strings are empty.
            EventBus.getDefault().post(EventLoginBean(90027, resp.code, "", ""))
        }
        // Closes after every answer, whether or not an event was posted.
        finish()
    }
}
