/*
 * Claims a finished task's coins from the task list. It stores the task's coin on the fragment,
 * then opens the claim dialog with the coin text and the task's extra field, which is empty when
 * null.
 */
package com.calderix.svideo.fragment

import android.view.View
import com.calderix.svideo.bean.TaskBean

internal class ClaimCoinClickListener(
    private val callback: TaskListCallback,
    private val task: TaskBean.Task
) : View.OnClickListener {
    override fun onClick(view: View) {
        // The coin is stored on the fragment so the coin dialog after the reward video can show
        // it. A null coin becomes "0.00".
        callback.fragment.coin = task.coin ?: "0.00"
        callback.fragment.showLqDialog(
            "恭喜获得“" + callback.fragment.coin + "金币“",
            task.extra ?: ""
        )
    }
}
