/*
 * Opens AboutActivity when the online text is tapped, passing online_content as "name" and online
 * as "url". Missing data becomes empty strings rather than nulls.
 */
package com.calderix.svideo.fragment

import android.os.Bundle
import android.view.View
import com.aaron.baselib.client.BaseResponse
import com.calderix.svideo.activity.AboutActivity
import com.calderix.svideo.bean.UserBean

class UserInfoOnlineClick(private val callback: UserInfoCallback, private val response: BaseResponse<UserBean>): View.OnClickListener{
    override fun onClick(v: View?) {
        val bundle = Bundle()
        bundle.putString("name", response.data?.online_content ?: "")
        bundle.putString("url", response.data?.online ?: "")
        callback.fragment.openActivity(AboutActivity::class.java, bundle)
    }
}
