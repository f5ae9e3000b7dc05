/*
 * Maps each NullBean response to one outcome for a BaseCallback: onSuccess with the full response,
 * onError with its message, or no callback and a RefreshStartLogin event when the login has
 * expired.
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

class AddressUpdateObserver(private val listener: BaseCallback<BaseResponse<NullBean>>) :
    Observer<BaseResponse<NullBean>> {

    override fun onComplete() {
    }

    /**
     * Nothing is done with the Disposable, so this class holds no handle for cancelling the
     * request.
     */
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
        listener.onError(ClientErrorEncode.instance.errorEncode(e))
    }
}
