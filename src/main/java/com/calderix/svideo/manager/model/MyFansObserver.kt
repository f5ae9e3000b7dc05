/*
 * A UserBean list response is routed to a BaseCallback. Success passes the whole response, server
 * failures pass the message, and stream errors pass the ClientErrorEncode form of the Throwable.
 */
package com.calderix.svideo.manager.model

import com.aaron.baselib.client.BaseResponse
import com.aaron.baselib.client.ClientErrorEncode
import com.aaron.baselib.imp.BaseCallback
import com.calderix.svideo.base.EventBean
import com.calderix.svideo.base.EventConstant
import com.calderix.svideo.bean.UserBean
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

class MyFansObserver(private val listener: BaseCallback<BaseResponse<List<UserBean>>>) :
    Observer<BaseResponse<List<UserBean>>> {
    override fun onSubscribe(d: Disposable) {}
    override fun onNext(t: BaseResponse<List<UserBean>>) {
        // A response carrying both flags goes to onSuccess, since this check precedes isLoginExpired.
        if (t.isSuccess) {
            listener.onSuccess(t)
        } else if (t.isLoginExpired) {
            // An expired login skips the listener entirely and only posts RefreshStartLogin with
            // empty data to the default EventBus.
            EventBus.getDefault().post(EventBean(EventConstant.RefreshStartLogin, ""))
        } else {
            listener.onError(t.message)
        }
    }

    override fun onError(e: Throwable) {
        // Thrown failures share the listener's onError with server rejections, so the two are told
        // apart only by the encoded value.
        listener.onError(ClientErrorEncode.instance.errorEncode(e))
    }

    override fun onComplete() {}
}
