/*
 * Delivers a response holding a list of AddressBean to a BaseCallback, choosing onSuccess, onError
 * or a login-refresh event on the EventBus from the response flags.
 */
package com.calderix.svideo.manager.model

import com.aaron.baselib.client.BaseResponse
import com.aaron.baselib.client.ClientErrorEncode
import com.aaron.baselib.imp.BaseCallback
import com.calderix.svideo.base.EventBean
import com.calderix.svideo.base.EventConstant
import com.calderix.svideo.bean.AddressBean
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

class AddressListObserver(private val listener: BaseCallback<BaseResponse<List<AddressBean>>>) : Observer<BaseResponse<List<AddressBean>>> {
    override fun onComplete() {
    }

    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(t: BaseResponse<List<AddressBean>>) {
        if (t.isSuccess) {
            // The whole BaseResponse is passed on; the list inside is not read or checked for
            // emptiness here.
            listener.onSuccess(t)
        } else if (t.isLoginExpired) {
            // isLoginExpired leads only to event 90030, and the listener is not called.
            EventBus.getDefault().post(EventBean(EventConstant.RefreshStartLogin, ""))
        } else {
            // A failed response without the expired flag reports only its message text.
            listener.onError(t.message)
        }
    }


    override fun onError(e: Throwable) {
        listener.onError(ClientErrorEncode.instance.errorEncode(e))
    }

}
