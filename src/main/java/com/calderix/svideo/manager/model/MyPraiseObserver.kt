/*
 * Routes each response carrying a list of MyVideoBean.VideoBean to the listener: a successful
 * reply goes to onSuccess, a login-expired reply becomes a RefreshStartLogin event on the default
 * EventBus, and any other reply or thrown error reaches onError.
 */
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

internal class MyPraiseObserver internal constructor(private val listener: BaseCallback<BaseResponse<List<MyVideoBean.VideoBean>>>) :
    Observer<BaseResponse<List<MyVideoBean.VideoBean>>>{
    /**
     * The Disposable is not stored, so nothing here cancels the stream.
     */
    override fun onSubscribe(d: Disposable) {
    }

    override fun onError(e: Throwable) {
        // ClientErrorEncode encodes the Throwable, so network and server failures share the
        // listener's single onError path.
        listener.onError(ClientErrorEncode.instance.errorEncode(e))
    }

    override fun onComplete() {
    }

    override fun onNext(t: BaseResponse<List<MyVideoBean.VideoBean>>) {
        // isSuccess is checked before isLoginExpired, so when both are set the listener gets
        // onSuccess.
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
