/*
 * Lets the shared WeChat API object decode WeChat's pay callback and relays each answer to the app
 * as an event.
 */
package com.calderix.svideo.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.calderix.svideo.APP
import com.calderix.svideo.base.EventBean
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.greenrobot.eventbus.EventBus

/**
 * The screen WeChat opens with the pay answer: hands it on as event 33 with the answer's code
 * ("0" paid, "-1" failed, "-2" cancelled) and closes. A plain Activity, so it is not on the stack
 * that the pay screens close from.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        APP.wxApi.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent comes first, so the intent handled and getIntent agree when the screen is
        // reused.
        setIntent(intent)
        APP.wxApi.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        // Any answer type is posted, not only pay answers; the code goes as a string, so receivers
        // compare text such as "0".
        EventBus.getDefault().post(EventBean(33, resp.errCode.toString()))
        finish()
    }
}
