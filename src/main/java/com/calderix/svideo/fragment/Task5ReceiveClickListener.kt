package com.calderix.svideo.fragment

import android.view.View
import com.calderix.svideo.bean.TaskBean

internal class Task5ReceiveClickListener(
    private val callback: TaskListCallback,
    private val task: TaskBean.Task
) : View.OnClickListener {
    override fun onClick(v: View) {
        callback.fragment.getTaskReceive(task.type?:"")
    }
}
