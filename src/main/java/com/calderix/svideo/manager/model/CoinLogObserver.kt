/*
 * Routes a response holding a list of BalanceBean to a BaseCallback: onSuccess for a successful
 * response, a RefreshStartLogin event on the default EventBus for an expired login, and onError
 * otherwise.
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

class CoinLogObserver(private val listener: BaseCallback<BaseResponse<List<BalanceBean>>>) : Observer<BaseResponse<List<BalanceBean>>> {

    override fun onComplete() {
    }

    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(t: BaseResponse<List<BalanceBean>>) {
        if (t.isSuccess) {
            // Success is decided by isSuccess alone; the list's contents are not inspected.
            listener.onSuccess(t)
        } else if (t.isLoginExpired) {
            // On isLoginExpired, only event 90030 is posted and the listener gets nothing.
            EventBus.getDefault().post(EventBean(EventConstant.RefreshStartLogin, ""))
        } else {
            listener.onError(t.message)
        }
    }


    override fun onError(e: Throwable) {
        // Upstream errors are encoded by ClientErrorEncode before the callback sees them.
        listener.onError(ClientErrorEncode.instance.errorEncode(e))
    }

}
