/*
 * A MerchantInfoBean response is forwarded to a BaseCallback. An expired login is diverted to a
 * RefreshStartLogin event, and any other failure, server-side or thrown, ends in onError.
 */
package com.calderix.svideo.manager.model

import com.aaron.baselib.client.BaseResponse
import com.aaron.baselib.client.ClientErrorEncode
import com.aaron.baselib.imp.BaseCallback
import com.calderix.svideo.base.EventBean
import com.calderix.svideo.base.EventConstant
import com.calderix.svideo.bean.MerchantInfoBean
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

class MerchantInfoObserver(private val listener: BaseCallback<BaseResponse<MerchantInfoBean>>) :
    Observer<BaseResponse<MerchantInfoBean>> {
    override fun onSubscribe(d: Disposable) {}
    override fun onNext(t: BaseResponse<MerchantInfoBean>) {
        // A response with both isSuccess and isLoginExpired true takes this branch, so no event is
        // posted for it.
        if (t.isSuccess) {
            listener.onSuccess(t)
        } else if (t.isLoginExpired) {
            EventBus.getDefault().post(EventBean(EventConstant.RefreshStartLogin, ""))
        } else {
            listener.onError(t.message)
        }
    }

    override fun onError(e: Throwable) {
        // Errors raised by the stream go through ClientErrorEncode and never reach the
        // login-expired branch.
        listener.onError(ClientErrorEncode.instance.errorEncode(e))
    }

    override fun onComplete() {}
}
