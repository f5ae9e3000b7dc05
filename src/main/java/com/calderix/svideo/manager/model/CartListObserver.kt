/*
 * Sends a response holding a list of CartListBean to a BaseCallback, with a separate branch that
 * posts RefreshStartLogin to the default EventBus when the login has expired.
 */
package com.calderix.svideo.manager.model

import com.aaron.baselib.client.BaseResponse
import com.aaron.baselib.client.ClientErrorEncode
import com.aaron.baselib.imp.BaseCallback
import com.calderix.svideo.base.EventBean
import com.calderix.svideo.base.EventConstant
import com.calderix.svideo.bean.CartListBean
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

class CartListObserver(private val listener: BaseCallback<BaseResponse<List<CartListBean>>>) :
    Observer<BaseResponse<List<CartListBean>>> {

    override fun onComplete() {
    }

    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(t: BaseResponse<List<CartListBean>>) {
        if (t.isSuccess) {
            // An empty list still counts as success, since only isSuccess is tested.
            listener.onSuccess(t)
        } else if (t.isLoginExpired) {
            // isLoginExpired posts event 90030 and makes no call to the listener.
            EventBus.getDefault().post(EventBean(EventConstant.RefreshStartLogin, ""))
        } else {
            listener.onError(t.message)
        }
    }


    override fun onError(e: Throwable) {
        // Stream failures bypass the flag checks and go to onError after encoding.
        listener.onError(ClientErrorEncode.instance.errorEncode(e))
    }


}
