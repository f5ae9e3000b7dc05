/*
 * Delivers responses carrying a list of OrderBean to the listener: onSuccess for a successful
 * reply, a posted RefreshStartLogin event for an expired login, and onError with the reply's
 * message or the encoded Throwable otherwise.
 */
package com.calderix.svideo.manager.model

import com.aaron.baselib.client.BaseResponse
import com.aaron.baselib.client.ClientErrorEncode
import com.aaron.baselib.imp.BaseCallback
import com.calderix.svideo.base.EventBean
import com.calderix.svideo.base.EventConstant
import com.calderix.svideo.bean.OrderBean
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

internal class OrderListObserver internal constructor(private val listener: BaseCallback<BaseResponse<List<OrderBean>>>) :
    Observer<BaseResponse<List<OrderBean>>>{
    override fun onSubscribe(d: Disposable) {
    }

    override fun onError(e: Throwable) {
        // Thrown failures never reach the success or login checks; they are encoded and sent
        // straight to onError.
        listener.onError(ClientErrorEncode.instance.errorEncode(e))
    }

    override fun onComplete() {
    }

    override fun onNext(t: BaseResponse<List<OrderBean>>) {
        // The whole response t is handed on, not just its payload.
        if (t.isSuccess) {
            listener.onSuccess(t)
            return
        }

        if (t.isLoginExpired) {
            EventBus.getDefault().post(EventBean(EventConstant.RefreshStartLogin, ""))
            return
        }
        listener.onError(t.message)
    }
}
