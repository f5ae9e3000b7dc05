/*
 * Shows a non-cancelable confirm dialog with a description and an express ad from the bytedance ad
 * SDK. It reports start or cancel to a DialogEvent listener and then closes. showView sets up the
 * ad, renders it, and puts the rendered view into the banner container once rendering succeeds.
 */
package com.calderix.svideo.dialog

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.calderix.svideo.R
import com.calderix.svideo.base.BasicDialog

class GordAdDialog(mContext: Context) : BasicDialog(mContext) {

    private var listener: DialogEvent? = null

    private var mDescription: TextView? = null

    override fun getView(): Int {
        return R.layout.dialog_gord_ad
    }

    override fun reader(context: Context?, view: View?) {
        setCancelable(false)
        mDescription = view?.findViewById(R.id.mDescription)
        view?.findViewById<TextView>(R.id.btnCancel)?.setOnClickListener {
            listener?.onCancel()
            dismiss()
        }
        view?.findViewById<TextView>(R.id.btnStart)?.setOnClickListener {
            listener?.onStart()
            dismiss()
        }
    }

    fun showView(text: String, mTTAd: TTNativeExpressAd?, listener: DialogEvent?) {
        if (!isShowing){
            this.listener = listener
            mDescription?.text = text
            // Passes 30 * 1000 = 30000 as the slide interval, in milliseconds.
            mTTAd?.setSlideIntervalTime(30 * 1000)
            mTTAd?.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
                override fun onAdClicked(view: View, type: Int) {
                }

                override fun onAdShow(view: View, type: Int) {
                }

                // A failed render is only logged, so the dialog still shows with the banner
                // container unchanged.
                override fun onRenderFail(view: View, msg: String, code: Int) {
                    Log.e("ExpressView", "render fail:$msg")
                }

                override fun onRenderSuccess(view: View, width: Float, height: Float) {
                    //返回view的宽高 单位 dp
                    Log.e("ExpressView", "render suc:成功")
                    // Clears the container first, so a repeated render leaves only the newest ad
                    // view.
                    findViewById<FrameLayout>(R.id.mBannerContainer).removeAllViews()
                    findViewById<FrameLayout>(R.id.mBannerContainer).addView(view)
                }
            })
            //调用render开始渲染广告
            mTTAd?.render()
            show()
        }

    }

    interface DialogEvent {

        fun onStart()
        fun onCancel()
    }

}
