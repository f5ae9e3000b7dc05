package com.calderix.svideo.fragment

import android.view.View
import com.calderix.svideo.bean.TaskBean

class TaskListReceiveClick2(private val callback: TaskListCallback, private val task3: TaskBean.Task): View.OnClickListener{
    override fun onClick(v: View?) {
        // Passes the task type to the fragment; a null type becomes an empty string.
        callback.fragment.getTaskReceive(task3.type ?: "")
    }
}
