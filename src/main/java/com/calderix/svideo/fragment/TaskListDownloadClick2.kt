package com.calderix.svideo.fragment

import android.view.View
import com.calderix.svideo.bean.TaskBean

class TaskListDownloadClick2(private val callback: TaskListCallback, private val task10: TaskBean.Task): View.OnClickListener{
    override fun onClick(v: View?) {
        // A missing app_id is passed as an empty string, never null.
        callback.fragment.getDownLoadApp(task10.app_id ?: "")
    }
}
