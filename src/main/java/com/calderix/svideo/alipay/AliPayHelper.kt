/*
 * Starts an Alipay payment for a prepared order string and maps the returned status to one of
 * three listener callbacks.
 */
package com.calderix.svideo.alipay

import android.app.Activity
import com.alipay.sdk.app.PayTask
import com.calderix.svideo.manager.AppManager

class AliPayHelper {
    fun aliPay(orderInfo: String, activity: Activity, listener: PayListener) {
        // PayTask blocks, so it runs on a pool thread; the listener is called on the main thread.
        val runnable = Runnable {
            val alipay = PayTask(activity)
            val result = alipay.payV2(orderInfo, true)
            // The raw payV2 result is wrapped in PayResult, and its resultStatus alone picks the
            // callback.
            val payResult = PayResult(result)
            activity.runOnUiThread {
            // Only "9000" counts as success and "6001" as cancel; every other status, including
            // unknown ones, reaches onError.
            when (payResult.resultStatus) {
                "9000" -> listener.onSuccess()
                "6001" -> listener.onCancel()
                else -> listener.onError()
            }
            }
        }
        AppManager.getInstances().applyCachedThreadPool(runnable)
    }

    interface PayListener {
        fun onSuccess()
        fun onCancel()
        fun onError()
    }
}
