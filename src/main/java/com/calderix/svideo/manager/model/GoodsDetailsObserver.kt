/*
 * A GoodsBean detail response is delivered to a BaseCallback. Server failures and stream errors
 * both become onError calls, and an expired login is redirected to a RefreshStartLogin event.
 */
package com.calderix.svideo.manager.model

import com.aaron.baselib.client.BaseResponse
import com.aaron.baselib.client.ClientErrorEncode
import com.aaron.baselib.imp.BaseCallback
import com.calderix.svideo.base.EventBean
import com.calderix.svideo.base.EventConstant
import com.calderix.svideo.bean.GoodsBean
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

class GoodsDetailsObserver(private val listener: BaseCallback<BaseResponse<GoodsBean>>) :
    Observer<BaseResponse<GoodsBean>> {
    override fun onSubscribe(d: Disposable) {}
    override fun onNext(t: BaseResponse<GoodsBean>) {
        // A response with isSuccess and isLoginExpired both true goes to onSuccess alone, because of
        // this order.
        if (t.isSuccess) {
            listener.onSuccess(t)
        } else if (t.isLoginExpired) {
            // The event's data is an empty string, and neither listener method is called for this
            // response.
            EventBus.getDefault().post(EventBean(EventConstant.RefreshStartLogin, ""))
        } else {
            listener.onError(t.message)
        }
    }

    override fun onError(e: Throwable) {
        // Throwables are converted by ClientErrorEncode so the listener always gets the same
        // argument form as in the server-failure branch.
        listener.onError(ClientErrorEncode.instance.errorEncode(e))
    }

    override fun onComplete() {}
}
