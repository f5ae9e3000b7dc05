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

class UploadVideoObserver(private val listener: BaseCallback<BaseResponse<NullBean>>) : Observer<BaseResponse<NullBean>> {

    /**
     * isSuccess is checked before isLoginExpired. On the isLoginExpired path only the EventBus event is
     * posted, so the listener gets neither onSuccess nor onError.
     */
    override fun onNext(t: BaseResponse<NullBean>) {
        if (t.isSuccess()) {
            listener.onSuccess(t)
        } else if (t.isLoginExpired()) {
            EventBus.getDefault().post(EventBean(EventConstant.RefreshStartLogin, ""))
        } else {
            listener.onError(t.getMessage())
        }
    }

    /**
     * Stream failures reach the listener as an encoded message string.
     */
    override fun onError(e: Throwable) {
        listener.onError(ClientErrorEncode.getInstance().errorEncode(e))
    }

    override fun onComplete() {}

    override fun onSubscribe(d: Disposable) {}
}
