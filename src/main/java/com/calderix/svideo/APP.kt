/*
 * onCreate runs before any activity, so Utils.getContext and APP.wxApi are set before a screen can
 * read them.
 */
package com.calderix.svideo

import android.app.Application
import com.aaron.baselib.utils.Utils
import com.calderix.svideo.wxapi.PayConfig
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * The application: starts the maker's library and holds the WeChat API the pay and login screens
 * share.
 */
class APP : Application() {
    override fun onCreate() {
        super.onCreate()
        Utils.init(this)
        wxApi = WXAPIFactory.createWXAPI(this, PayConfig.wxAppId, true)
    }

    companion object {
        /**
         * Reading it before onCreate throws, as it is lateinit.
         */
        lateinit var wxApi: IWXAPI
    }
}
