/*
 * Adapts an RxJava stream of MessageBean list responses to the listener, using the same three-way
 * split on isSuccess and isLoginExpired as the other observers in this package.
 */
package com.calderix.svideo.manager.model

import com.aaron.baselib.client.BaseResponse
import com.aaron.baselib.client.ClientErrorEncode
import com.aaron.baselib.imp.BaseCallback
import com.calderix.svideo.base.EventBean
import com.calderix.svideo.base.EventConstant
import com.calderix.svideo.bean.MessageBean
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

internal class NewsListObserver internal constructor(private val listener: BaseCallback<BaseResponse<List<MessageBean>>>) :
    Observer<BaseResponse<List<MessageBean>>>{
    override fun onSubscribe(d: Disposable) {
    }

    override fun onError(e: Throwable) {
        listener.onError(ClientErrorEncode.instance.errorEncode(e))
    }

    /**
     * Nothing runs on completion, because each outcome has already been reported from onNext or
     * onError.
     */
    override fun onComplete() {
    }

    override fun onNext(t: BaseResponse<List<MessageBean>>) {
        if (t.isSuccess) {
            listener.onSuccess(t)
            return
        }

        // Returns without calling the listener, so a login-expired reply ends with neither
        // onSuccess nor onError.
        if (t.isLoginExpired) {
            EventBus.getDefault().post(EventBean(EventConstant.RefreshStartLogin, ""))
            return
        }
        listener.onError(t.message)
    }
}
