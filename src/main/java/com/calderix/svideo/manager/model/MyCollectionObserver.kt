/*
 * A list of MyVideoBean.VideoBean collection entries is routed from an RxJava stream to a
 * BaseCallback. An expired login becomes a RefreshStartLogin event on the default EventBus.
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

class MyCollectionObserver(private val listener: BaseCallback<BaseResponse<List<MyVideoBean.VideoBean>>>) :
    Observer<BaseResponse<List<MyVideoBean.VideoBean>>> {
    /**
     * Nothing keeps the Disposable, so this observer cannot unsubscribe itself.
     */
    override fun onSubscribe(d: Disposable) {}
    override fun onNext(t: BaseResponse<List<MyVideoBean.VideoBean>>) {
        // isSuccess is tested before isLoginExpired, so onSuccess takes responses where both hold.
        if (t.isSuccess) {
            listener.onSuccess(t)
        } else if (t.isLoginExpired) {
            EventBus.getDefault().post(EventBean(EventConstant.RefreshStartLogin, ""))
        } else {
            // This is reached only when the response is neither successful nor login-expired, and
            // the listener gets just the message.
            listener.onError(t.message)
        }
    }

    override fun onError(e: Throwable) {
        listener.onError(ClientErrorEncode.instance.errorEncode(e))
    }

    override fun onComplete() {}
}
