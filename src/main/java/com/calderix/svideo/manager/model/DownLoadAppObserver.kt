/*
 * A NullBean response from an RxJava stream is split three ways. The full response goes to
 * onSuccess, an expired login goes to a RefreshStartLogin event, and everything else becomes an
 * onError call.
 */
package com.calderix.svideo.manager.model

import com.aaron.baselib.client.BaseResponse
import com.aaron.baselib.client.ClientErrorEncode
import com.aaron.baselib.imp.BaseCallback
import com.calderix.svideo.base.EventBean
import com.calderix.svideo.base.EventConstant
import com.calderix.svideo.bean.NullBean
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

class DownLoadAppObserver(private val listener: BaseCallback<BaseResponse<NullBean>>) : Observer<BaseResponse<NullBean>> {
    override fun onSubscribe(d: Disposable) {}
    override fun onNext(t: BaseResponse<NullBean>) {
        // Because this test precedes isLoginExpired, a successful response is never treated as an
        // expired login.
        if (t.isSuccess) {
            listener.onSuccess(t)
        } else if (t.isLoginExpired) {
            // The listener receives no onSuccess or onError here, so a caller waiting for either
            // one will not be notified.
            EventBus.getDefault().post(EventBean(EventConstant.RefreshStartLogin, ""))
        } else {
            listener.onError(t.message)
        }
    }

    override fun onError(e: Throwable) {
        listener.onError(ClientErrorEncode.instance.errorEncode(e))
    }

    override fun onComplete() {}
}
