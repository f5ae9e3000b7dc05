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

/**
 * Routes each BaseResponse three ways: success, an isLoginExpired event, or an error message.
 */
class MainModelUpdateInfoObserver(private val listener: BaseCallback<BaseResponse<NullBean>>) : Observer<BaseResponse<NullBean>> {
    override fun onComplete() {
    }

    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(t: BaseResponse<NullBean>) {
        // onSuccess gets the whole BaseResponse. When isSuccess fails but isLoginExpired holds, the
        // listener is never called and only EventBean 90030 is posted.
        if (t.isSuccess()) {
           listener.onSuccess(t)
        } else if (t.isLoginExpired()) {
            EventBus.getDefault().post(EventBean(EventConstant.RefreshStartLogin,""))
        } else {
            listener.onError(t.getMessage())
        }
    }

    override fun onError(e: Throwable) {
        // Throwables reach the listener as ClientErrorEncode text.
        listener.onError(ClientErrorEncode.getInstance().errorEncode(e))
    }
}
