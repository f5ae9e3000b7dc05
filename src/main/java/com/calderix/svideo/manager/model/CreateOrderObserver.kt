/*
 * A create-order result with a NullBean body is sorted into one of three outcomes: onSuccess with
 * the full response, a RefreshStartLogin event on an expired login, or onError with a text. Thrown
 * errors are encoded by ClientErrorEncode first.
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

class CreateOrderObserver(private val listener: BaseCallback<BaseResponse<NullBean>>) :
    Observer<BaseResponse<NullBean>> {
    /**
     * No handle to the subscription is kept here, so cancelling must happen wherever the stream is
     * subscribed.
     */
    override fun onSubscribe(d: Disposable) {}
    override fun onNext(t: BaseResponse<NullBean>) {
        // isSuccess is checked ahead of isLoginExpired, so onSuccess takes any response where both
        // hold.
        if (t.isSuccess) {
            listener.onSuccess(t)
        } else if (t.isLoginExpired) {
            EventBus.getDefault().post(EventBean(EventConstant.RefreshStartLogin, ""))
        } else {
            // A response that is neither successful nor login-expired lands here, and only its
            // message, not the response, reaches the listener.
            listener.onError(t.message)
        }
    }

    override fun onError(e: Throwable) {
        listener.onError(ClientErrorEncode.instance.errorEncode(e))
    }

    override fun onComplete() {}
}
