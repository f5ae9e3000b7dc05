/*
 * Shows a non-cancelable dialog with a title line. The submit text calls onStart and the delete
 * icon calls onCancel, and both then close the dialog.
 */
package com.calderix.svideo.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.calderix.svideo.R
import com.calderix.svideo.base.BasicDialog

class LingQDialog(mContext: Context) : BasicDialog(mContext) {

    private var listener: DialogEvent? = null
    override fun getView(): Int {
        return R.layout.dialog_lingq
    }

    override fun reader(context: Context?, view: View?) {
        setCancelable(false)
        findViewById<ImageView>(R.id.ivDel).setOnClickListener { 
            listener?.onCancel()
            dismiss()
        }
        findViewById<TextView>(R.id.tvSubmit).setOnClickListener { 
            listener?.onStart()
            dismiss()
        }
    }

    /**
     * The title and listener are set only when the dialog is not showing, so a call during display
     * changes nothing.
     */
    fun showView(text: String, listener: DialogEvent?) {
        if (!isShowing){
            this.listener = listener
            findViewById<TextView>(R.id.tvTitle)?.text = text
            show()
        }

    }

    interface DialogEvent {

        fun onStart()
        fun onCancel()
    }

}
