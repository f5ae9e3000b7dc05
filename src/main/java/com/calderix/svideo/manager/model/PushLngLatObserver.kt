/*
 * Passes NullBean responses to the listener according to their outcome; the class is public but
 * its constructor is internal, so only this module can create one.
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

class PushLngLatObserver internal constructor(private val listener: BaseCallback<BaseResponse<NullBean>>) :
    Observer<BaseResponse<NullBean>>{
    override fun onSubscribe(d: Disposable) {
    }

    /**
     * The Throwable is encoded through ClientErrorEncode.instance and then given to the same
     * onError that server-side failures use.
     */
    override fun onError(e: Throwable) {
        listener.onError(ClientErrorEncode.instance.errorEncode(e))
    }

    override fun onComplete() {
    }

    override fun onNext(t: BaseResponse<NullBean>) {
        if (t.isSuccess) {
            listener.onSuccess(t)
            return
        }

        // The listener gets no callback for an expired login.
        if (t.isLoginExpired) {
            EventBus.getDefault().post(EventBean(EventConstant.RefreshStartLogin, ""))
            return
        }
        listener.onError(t.message)
    }
}
