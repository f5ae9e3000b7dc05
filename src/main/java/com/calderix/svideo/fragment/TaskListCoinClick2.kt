package com.calderix.svideo.fragment

import android.view.View
import com.calderix.svideo.bean.TaskBean

class TaskListCoinClick2(private val callback: TaskListCallback, private val task2: TaskBean.Task): View.OnClickListener{
    override fun onClick(v: View?) {
        // Stored on the fragment first, because the dialog and the reward-close message read it
        // back.
        callback.fragment.coin = task2.coin ?: "0.00"
        callback.fragment.showLqDialog("恭喜获得“${callback.fragment.coin}金币“", task2.extra ?: "")
    }
}
