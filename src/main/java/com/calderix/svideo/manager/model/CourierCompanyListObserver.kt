/*
 * A string-list response from an RxJava stream is forwarded to a BaseCallback. An expired login is
 * sent to the default EventBus as a RefreshStartLogin event, and all other failures are turned
 * into onError calls.
 */
package com.calderix.svideo.manager.model

import com.aaron.baselib.client.BaseResponse
import com.aaron.baselib.client.ClientErrorEncode
import com.aaron.baselib.imp.BaseCallback
import com.calderix.svideo.base.EventBean
import com.calderix.svideo.base.EventConstant
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

class CourierCompanyListObserver(private val listener: BaseCallback<BaseResponse<List<String>>>) :
    Observer<BaseResponse<List<String>>> {
    override fun onSubscribe(d: Disposable) {}
    override fun onNext(t: BaseResponse<List<String>>) {
        // Order matters: isSuccess wins over isLoginExpired when both are true.
        if (t.isSuccess) {
            listener.onSuccess(t)
        } else if (t.isLoginExpired) {
            // The event carries an empty string as its data, and no listener method runs in this
            // branch.
            EventBus.getDefault().post(EventBean(EventConstant.RefreshStartLogin, ""))
        } else {
            listener.onError(t.message)
        }
    }

    override fun onError(e: Throwable) {
        listener.onError(ClientErrorEncode.instance.errorEncode(e))
    }

    /**
     * Completion triggers nothing, because all handling happens in onNext and onError.
     */
    override fun onComplete() {}
}
