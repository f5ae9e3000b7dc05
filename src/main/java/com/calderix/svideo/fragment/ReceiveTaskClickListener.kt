/*
 * On click, asks the fragment to receive the task, which is identified by its type string rather
 * than by an ID.
 */
package com.calderix.svideo.fragment

import android.view.View
import com.calderix.svideo.bean.TaskBean

internal class ReceiveTaskClickListener(
    private val callback: TaskListCallback,
    private val task: TaskBean.Task
) : View.OnClickListener {
    override fun onClick(v: View) {
        // A task with a null type sends an empty type string.
        callback.fragment.getTaskReceive(task.type?:"")
    }
}
