/*
 * A UserBean list response from an RxJava stream is handed to a BaseCallback. An expired login is
 * routed to a RefreshStartLogin event instead of a callback.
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

class MyFollowObserver(private val listener: BaseCallback<BaseResponse<List<UserBean>>>) :
    Observer<BaseResponse<List<UserBean>>> {
    /**
     * The Disposable is not kept, so cancelling the subscription is left to the code that
     * subscribes this observer.
     */
    override fun onSubscribe(d: Disposable) {}
    override fun onNext(t: BaseResponse<List<UserBean>>) {
        // With isSuccess and isLoginExpired both true, onSuccess runs and the event is skipped.
        if (t.isSuccess) {
            listener.onSuccess(t)
        } else if (t.isLoginExpired) {
            EventBus.getDefault().post(EventBean(EventConstant.RefreshStartLogin, ""))
        } else {
            listener.onError(t.message)
        }
    }

    override fun onError(e: Throwable) {
        // ClientErrorEncode turns the Throwable into the same argument form that onNext passes
        // from a failed response's message.
        listener.onError(ClientErrorEncode.instance.errorEncode(e))
    }

    override fun onComplete() {}
}
