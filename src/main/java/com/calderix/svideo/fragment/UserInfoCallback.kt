/*
 * Handles the user-info response for a TaskCenterFragment. A failure shows its message as a toast.
 * Success reveals the tvOnline text view, fills it with online_content and makes a tap open
 * AboutActivity through UserInfoOnlineClick.
 */
package com.calderix.svideo.fragment

import android.view.View
import android.widget.TextView
import com.aaron.baselib.client.BaseResponse
import com.aaron.baselib.imp.BaseCallback
import com.aaron.baselib.tools.EasyToast
import com.calderix.svideo.R
import com.calderix.svideo.bean.UserBean

class UserInfoCallback(val fragment: TaskCenterFragment): BaseCallback<BaseResponse<UserBean>> {
    override fun onError(message: String) {
        EasyToast.DEFAULT.show(message)
    }

    override fun onSuccess(result: BaseResponse<UserBean>) {
        // When the fragment has no view, fragment.view is null and each of these steps is skipped.
        fragment.view?.findViewById<TextView>(R.id.tvOnline)?.visibility = View.VISIBLE
        fragment.view?.findViewById<TextView>(R.id.tvOnline)?.text = result.data?.online_content ?: ""
        fragment.view?.findViewById<TextView>(R.id.tvOnline)?.setOnClickListener(UserInfoOnlineClick(this, result))
    }
}
