/*
 * Delivers a single TaskBean response, not a list, to the listener; expired logins go to a
 * RefreshStartLogin event and all other failures go to onError.
 */
package com.calderix.svideo.manager.model

import com.aaron.baselib.client.BaseResponse
import com.aaron.baselib.client.ClientErrorEncode
import com.aaron.baselib.imp.BaseCallback
import com.calderix.svideo.base.EventBean
import com.calderix.svideo.base.EventConstant
import com.calderix.svideo.bean.TaskBean
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

internal class TaskListObserver internal constructor(private val listener: BaseCallback<BaseResponse<TaskBean>>) :
    Observer<BaseResponse<TaskBean>>{
    override fun onSubscribe(d: Disposable) {
    }

    override fun onError(e: Throwable) {
        // Stream failures are converted by ClientErrorEncode so that they fit the listener's
        // onError.
        listener.onError(ClientErrorEncode.instance.errorEncode(e))
    }

    override fun onComplete() {
    }

    override fun onNext(t: BaseResponse<TaskBean>) {
        // Tested before isLoginExpired, so a response with both flags set is treated as success.
        if (t.isSuccess) {
            listener.onSuccess(t)
            return
        }

        if (t.isLoginExpired) {
            // No listener call follows, so the caller sees neither success nor error for this
            // reply.
            EventBus.getDefault().post(EventBean(EventConstant.RefreshStartLogin, ""))
            return
        }
        listener.onError(t.message)
    }
}
