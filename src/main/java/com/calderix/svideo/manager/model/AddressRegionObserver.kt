/*
 * Forwards a response carrying a list of ProvinceModel to a BaseCallback, or posts a
 * RefreshStartLogin event on the default EventBus when the response reports an expired login.
 */
package com.calderix.svideo.manager.model

import com.aaron.baselib.client.BaseResponse
import com.aaron.baselib.client.ClientErrorEncode
import com.aaron.baselib.imp.BaseCallback
import com.calderix.svideo.base.EventBean
import com.calderix.svideo.base.EventConstant
import com.lljjcoder.citypickerview.model.ProvinceModel
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

class AddressRegionObserver(private val listener: BaseCallback<BaseResponse<List<ProvinceModel>>>) : Observer<BaseResponse<List<ProvinceModel>>> {
    override fun onComplete() {
    }

    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(t: BaseResponse<List<ProvinceModel>>) {
        if (t.isSuccess) {
            listener.onSuccess(t)
        } else if (t.isLoginExpired) {
            // No callback runs here, so the caller gets neither the region list nor an error for
            // this response.
            EventBus.getDefault().post(EventBean(EventConstant.RefreshStartLogin, ""))
        } else {
            listener.onError(t.message)
        }
    }


    override fun onError(e: Throwable) {
        // Upstream failures skip onNext entirely and are encoded before being reported.
        listener.onError(ClientErrorEncode.instance.errorEncode(e))
    }

}
