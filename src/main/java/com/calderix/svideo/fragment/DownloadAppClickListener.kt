/*
 * On click, hands the task's app ID to the fragment's getDownLoadApp. The listener keeps no state
 * besides the task and the callback.
 */
package com.calderix.svideo.fragment

import android.view.View
import com.calderix.svideo.bean.TaskBean

internal class DownloadAppClickListener(
    private val callback: TaskListCallback,
    private val task: TaskBean.Task
) : View.OnClickListener {
    override fun onClick(v: View) {
        // A task with a null app_id sends an empty ID.
        callback.fragment.getDownLoadApp(task.app_id?:"")
    }
}
