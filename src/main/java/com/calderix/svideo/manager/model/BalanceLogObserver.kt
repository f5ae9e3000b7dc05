/*
 * Passes a response holding a list of BalanceBean to a BaseCallback, unless the response marks the
 * login as expired, in which case a RefreshStartLogin event goes to the EventBus instead.
 */
package com.calderix.svideo.manager.model

import com.aaron.baselib.client.BaseResponse
import com.aaron.baselib.client.ClientErrorEncode
import com.aaron.baselib.imp.BaseCallback
import com.calderix.svideo.base.EventBean
import com.calderix.svideo.base.EventConstant
import com.calderix.svideo.bean.BalanceBean
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

class BalanceLogObserver(private val listener: BaseCallback<BaseResponse<List<BalanceBean>>>) : Observer<BaseResponse<List<BalanceBean>>> {
    override fun onComplete() {
    }

    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(t: BaseResponse<List<BalanceBean>>) {
        if (t.isSuccess) {
            listener.onSuccess(t)
        } else if (t.isLoginExpired) {
            // The event's payload is an empty string and the callback stays uncalled.
            EventBus.getDefault().post(EventBean(EventConstant.RefreshStartLogin, ""))
        } else {
            listener.onError(t.message)
        }
    }


    override fun onError(e: Throwable) {
        // Stream errors are converted by ClientErrorEncode before the callback's onError runs.
        listener.onError(ClientErrorEncode.instance.errorEncode(e))
    }
}
