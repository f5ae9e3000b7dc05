/*
 * Shows a modal dialog with two options, reports the tapped option through an Event listener and
 * then closes. Tapping the backdrop closes it with no callback.
 */
package com.calderix.svideo.dialog

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.calderix.svideo.R
import com.calderix.svideo.base.BasicDialog

class AddPushVideoDialog(mContext: Context) : BasicDialog(mContext) {

    private var listener: Event? = null
    override fun getView(): Int {
        return R.layout.push_video_dialog
    }

    override fun reader(context: Context, view: View) {
        // Back press and outside touches can't close it, so the only ways out are the backdrop and
        // the two options.
        setCancelable(false)
        findViewById<RelativeLayout>(R.id.rlMain).setOnClickListener {
            dismiss()
        }
        // Swallow clicks on the content so they don't reach the dismissing background
        findViewById<LinearLayout>(R.id.llMain).setOnClickListener { }
        findViewById<TextView>(R.id.tvVideo)?.setOnClickListener {
            listener?.onVideo()
            dismiss()
        }
        findViewById<TextView>(R.id.tvAd)?.setOnClickListener {
            listener?.onAd()
            dismiss()
        }
    }

    /**
     * Returns this so the call can be chained before showView. With a null listener the options
     * still dismiss.
     */
    fun setEvent(listener: Event?): AddPushVideoDialog {
        this.listener = listener
        return this
    }

    fun showView() {
        if (!isShowing) {
            show()
        }

    }

    interface Event {
        fun onVideo()
        fun onAd()
    }

}
