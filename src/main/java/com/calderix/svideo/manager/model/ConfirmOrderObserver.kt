/*
 * A confirm-order result whose body is NullBean is passed to a BaseCallback. Success hands over
 * the full response, a server-side failure passes its message, and an expired login is turned into
 * a RefreshStartLogin event instead.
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

class ConfirmOrderObserver(private val listener: BaseCallback<BaseResponse<NullBean>>) :
    Observer<BaseResponse<NullBean>> {
    /**
     * The Disposable is not stored, so nothing in this class can cancel the request.
     */
    override fun onSubscribe(d: Disposable) {}
    override fun onNext(t: BaseResponse<NullBean>) {
        // A response with both isSuccess and isLoginExpired true goes to onSuccess, because this check
        // comes first.
        if (t.isSuccess) {
            listener.onSuccess(t)
        } else if (t.isLoginExpired) {
            EventBus.getDefault().post(EventBean(EventConstant.RefreshStartLogin, ""))
        } else {
            listener.onError(t.message)
        }
    }

    override fun onError(e: Throwable) {
        // Transport and parsing failures reach the same onError as server rejections, encoded by
        // ClientErrorEncode into the same form as a message.
        listener.onError(ClientErrorEncode.instance.errorEncode(e))
    }

    override fun onComplete() {}
}
