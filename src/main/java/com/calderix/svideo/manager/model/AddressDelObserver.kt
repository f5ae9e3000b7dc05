/*
 * Relays the outcome of a NullBean request to a BaseCallback, with expired logins sent to the
 * default EventBus as a RefreshStartLogin event instead of to the callback.
 */
package com.calderix.svideo.manager.model

import com.aaron.baselib.client.BaseResponse
import com.aaron.baselib.client.ClientErrorEncode
import com.aaron.baselib.imp.BaseCallback
import com.calderix.svideo.base.EventBean
import com.calderix.svideo.base.EventConstant
import com.calderix.svideo.bean.NullBean
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

class AddressDelObserver(private val listener: BaseCallback<BaseResponse<NullBean>>) :
    Observer<BaseResponse<NullBean>> {
    /**
     * No completion signal is forwarded; the callback learns the result only through onNext or
     * onError.
     */
    override fun onComplete() {
    }

    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(t: BaseResponse<NullBean>) {
        if (t.isSuccess) {
            listener.onSuccess(t)
        } else if (t.isLoginExpired) {
            EventBus.getDefault().post(EventBean(EventConstant.RefreshStartLogin, ""))
        } else {
            listener.onError(t.message)
        }
    }


    override fun onError(e: Throwable) {
        // Errors in the stream go through the shared ClientErrorEncode instance before the
        // callback sees them.
        listener.onError(ClientErrorEncode.instance.errorEncode(e))
    }
}
