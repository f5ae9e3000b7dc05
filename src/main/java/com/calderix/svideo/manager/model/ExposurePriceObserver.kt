/*
 * An ExposureBean response is passed to a BaseCallback. Success and server failures go straight to
 * the listener, while an expired login is announced on the default EventBus instead.
 */
package com.calderix.svideo.manager.model

import com.aaron.baselib.client.BaseResponse
import com.aaron.baselib.client.ClientErrorEncode
import com.aaron.baselib.imp.BaseCallback
import com.calderix.svideo.base.EventBean
import com.calderix.svideo.base.EventConstant
import com.calderix.svideo.bean.ExposureBean
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

class ExposurePriceObserver(private val listener: BaseCallback<BaseResponse<ExposureBean>>) :
    Observer<BaseResponse<ExposureBean>> {
    override fun onSubscribe(d: Disposable) {}
    override fun onNext(t: BaseResponse<ExposureBean>) {
        // Success is tested before the login-expired flag, so onSuccess takes any response with
        // both set.
        if (t.isSuccess) {
            listener.onSuccess(t)
        } else if (t.isLoginExpired) {
            EventBus.getDefault().post(EventBean(EventConstant.RefreshStartLogin, ""))
        } else {
            listener.onError(t.message)
        }
    }

    override fun onError(e: Throwable) {
        // Stream errors are never posted as RefreshStartLogin, even when they come from an
        // authentication failure. ClientErrorEncode only turns them into an onError argument.
        listener.onError(ClientErrorEncode.instance.errorEncode(e))
    }

    override fun onComplete() {}
}
