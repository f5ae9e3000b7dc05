/*
 * Hands responses carrying a list of BalanceBean to the listener after sorting them into success,
 * expired login and failure; failure also covers errors thrown by the stream.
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

internal class TaskBalanceLogObserver internal constructor(private val listener: BaseCallback<BaseResponse<List<BalanceBean>>>) :
    Observer<BaseResponse<List<BalanceBean>>>{
    override fun onSubscribe(d: Disposable) {
    }

    override fun onError(e: Throwable) {
        listener.onError(ClientErrorEncode.instance.errorEncode(e))
    }

    /**
     * Completion is ignored, because results arrive through onNext.
     */
    override fun onComplete() {
    }

    override fun onNext(t: BaseResponse<List<BalanceBean>>) {
        // This check comes first, so a successful reply wins even if isLoginExpired is also set.
        if (t.isSuccess) {
            listener.onSuccess(t)
            return
        }

        if (t.isLoginExpired) {
            EventBus.getDefault().post(EventBean(EventConstant.RefreshStartLogin, ""))
            return
        }
        // The server's message is passed through unchanged.
        listener.onError(t.message)
    }
}
