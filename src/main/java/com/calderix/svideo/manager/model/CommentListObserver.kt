/*
 * Each comment-list response from an RxJava stream becomes one BaseCallback call. A successful
 * response goes whole to onSuccess, and any other server failure goes to onError with only its
 * message. A stream error reaches onError after ClientErrorEncode converts the Throwable.
 */
package com.calderix.svideo.manager.model

import com.aaron.baselib.client.BaseResponse
import com.aaron.baselib.client.ClientErrorEncode
import com.aaron.baselib.imp.BaseCallback
import com.calderix.svideo.base.EventBean
import com.calderix.svideo.base.EventConstant
import com.calderix.svideo.bean.CommentBean
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

class CommentListObserver(private val listener: BaseCallback<BaseResponse<List<CommentBean>>>) :
    Observer<BaseResponse<List<CommentBean>>> {
    override fun onSubscribe(d: Disposable) {}
    override fun onNext(t: BaseResponse<List<CommentBean>>) {
        // isSuccess is tested before isLoginExpired, so a response with both flags set reaches
        // onSuccess only.
        if (t.isSuccess) {
            listener.onSuccess(t)
        } else if (t.isLoginExpired) {
            // When the login has expired, the listener gets no callback at all. Only the
            // RefreshStartLogin event, with an empty string as data, is posted on the default
            // EventBus.
            EventBus.getDefault().post(EventBean(EventConstant.RefreshStartLogin, ""))
        } else {
            listener.onError(t.message)
        }
    }

    override fun onError(e: Throwable) {
        listener.onError(ClientErrorEncode.instance.errorEncode(e))
    }

    override fun onComplete() {}
}
