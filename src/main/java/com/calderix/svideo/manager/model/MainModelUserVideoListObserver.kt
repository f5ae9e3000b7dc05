package com.calderix.svideo.manager.model

import com.aaron.baselib.client.BaseResponse
import com.aaron.baselib.client.ClientErrorEncode
import com.aaron.baselib.imp.BaseCallback
import com.calderix.svideo.base.EventBean
import com.calderix.svideo.base.EventConstant
import com.calderix.svideo.bean.MyVideoBean
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

/**
 * Routes each BaseResponse three ways: success, an isLoginExpired event, or an error message.
 */
class MainModelUserVideoListObserver(private val listener: BaseCallback<BaseResponse<MyVideoBean>>) : Observer<BaseResponse<MyVideoBean>> {
    override fun onComplete() {
    }

    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(t: BaseResponse<MyVideoBean>) {
        // onSuccess gets the whole response, not the MyVideoBean inside it. If isSuccess fails but
        // isLoginExpired holds, only EventBean 90030 is posted.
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
