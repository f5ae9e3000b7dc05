/*
 * Delivers a response holding a list of OrderBean to a BaseCallback or, when the login has
 * expired, posts a RefreshStartLogin event on the default EventBus in place of any callback.
 */
package com.calderix.svideo.manager.model

import com.aaron.baselib.client.BaseResponse
import com.aaron.baselib.client.ClientErrorEncode
import com.aaron.baselib.imp.BaseCallback
import com.calderix.svideo.base.EventBean
import com.calderix.svideo.base.EventConstant
import com.calderix.svideo.bean.OrderBean
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

class CenterOrderListObserver(private val listener: BaseCallback<BaseResponse<List<OrderBean>>>) : Observer<BaseResponse<List<OrderBean>>> {

    override fun onComplete() {
    }

    /**
     * The subscription handle is ignored and onComplete is empty, so the callback gets no signal
     * beyond onNext and onError.
     */
    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(t: BaseResponse<List<OrderBean>>) {
        // isSuccess is checked before isLoginExpired, so when both hold, the orders go to onSuccess
        // and no event is posted.
        if (t.isSuccess) {
            listener.onSuccess(t)
        } else if (t.isLoginExpired) {
            EventBus.getDefault().post(EventBean(EventConstant.RefreshStartLogin, ""))
        } else {
            // A failed response reports its message only.
            listener.onError(t.message)
        }
    }


    override fun onError(e: Throwable) {
        listener.onError(ClientErrorEncode.instance.errorEncode(e))
    }


}
