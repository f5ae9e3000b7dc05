/*
 * Feeds BaseResponse<MyVideoBean> results into the listener, splitting them into success, expired
 * login and error, and maps stream errors through ClientErrorEncode.
 */
package com.calderix.svideo.manager.model

import com.aaron.baselib.client.BaseResponse
import com.aaron.baselib.client.ClientErrorEncode
import com.aaron.baselib.imp.BaseCallback
import com.calderix.svideo.base.EventBean
import com.calderix.svideo.base.EventConstant
import com.calderix.svideo.bean.MyVideoBean
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

internal class MyVideoListObserver internal constructor(private val listener: BaseCallback<BaseResponse<MyVideoBean>>) :
    Observer<BaseResponse<MyVideoBean>>{
    override fun onSubscribe(d: Disposable) {
    }

    override fun onError(e: Throwable) {
        listener.onError(ClientErrorEncode.instance.errorEncode(e))
    }

    override fun onComplete() {
    }

    override fun onNext(t: BaseResponse<MyVideoBean>) {
        if (t.isSuccess) {
            listener.onSuccess(t)
            return
        }

        // On an expired login the listener is not called at all, and the caller learns of it only
        // through the RefreshStartLogin event.
        if (t.isLoginExpired) {
            EventBus.getDefault().post(EventBean(EventConstant.RefreshStartLogin, ""))
            return
        }
        // Example: a reply with isSuccess false and isLoginExpired false sends the server's
        // message to onError.
        listener.onError(t.message)
    }
}
