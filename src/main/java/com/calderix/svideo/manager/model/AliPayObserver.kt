package com.calderix.svideo.manager.model

import com.aaron.baselib.client.BaseResponse
import com.aaron.baselib.client.ClientErrorEncode
import com.aaron.baselib.imp.BaseCallback
import com.calderix.svideo.base.EventBean
import com.calderix.svideo.base.EventConstant
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

class AliPayObserver(private val listener: BaseCallback<BaseResponse<String>>) :
    Observer<BaseResponse<String>> {

    override fun onComplete() {
    }

    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(t: BaseResponse<String>) {
        // The String payload is not inspected here; when isSuccess is true, the full response goes
        // to onSuccess and isLoginExpired is never looked at.
        if (t.isSuccess) {
            listener.onSuccess(t)
        } else if (t.isLoginExpired) {
            EventBus.getDefault().post(EventBean(EventConstant.RefreshStartLogin, ""))
        } else {
            listener.onError(t.message)
        }
    }


    override fun onError(e: Throwable) {
        listener.onError(ClientErrorEncode.instance.errorEncode(e))
    }
}
