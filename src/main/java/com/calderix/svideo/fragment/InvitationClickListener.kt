/*
 * Opens InvitationCodeActivity on click, passing the task's download_url as "url" and its describe
 * text as "content", with an empty string when describe is null.
 */
package com.calderix.svideo.fragment

import android.os.Bundle
import android.view.View
import com.calderix.svideo.activity.InvitationCodeActivity
import com.calderix.svideo.bean.TaskBean

internal class InvitationClickListener internal constructor(
    private val callback: TaskListCallback,
    private val task: TaskBean.Task
) : View.OnClickListener {


    override fun onClick(v: View) {
        val bundles = Bundle()
        bundles.putString("url", task.download_url)
        bundles.putString("content", task.describe?:"")
        callback.fragment.openActivity(
            InvitationCodeActivity::class.java,
            bundles
        )
    }

}
