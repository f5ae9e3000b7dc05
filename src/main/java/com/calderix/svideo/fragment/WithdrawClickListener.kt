/*
 * Opens WithdrawalActivity on click with the balance from the task-list response as "price". The
 * response is fixed when the listener is built, and missing data or balance sends "0".
 */
package com.calderix.svideo.fragment

import android.os.Bundle
import android.view.View
import com.aaron.baselib.client.BaseResponse
import com.calderix.svideo.activity.WithdrawalActivity
import com.calderix.svideo.bean.TaskBean

internal class WithdrawClickListener(
    private val callback: TaskListCallback,
    private val result: BaseResponse<TaskBean>
) : View.OnClickListener {
    override fun onClick(v: View) {
        val bundles = Bundle()
        val price = result.data?.balance ?: "0"
        bundles.putString("price", price)
        callback.fragment.openActivity(
            WithdrawalActivity::class.java,
            bundles
        )
    }
}
