/*
 * Builds a non-cancelable message dialog whose title, text, button labels and text alignment are
 * set through chained setters that write straight into its views. showView then displays it.
 * Either button calls its Event method and closes the dialog.
 */
package com.calderix.svideo.dialog

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.calderix.svideo.R
import com.calderix.svideo.base.BasicDialog

class MessageDialog(mContext: Context) : BasicDialog(mContext) {

    private var listener: Event? = null
    override fun getView(): Int {
        return R.layout.message_dialog
    }

    override fun reader(context: Context, view: View) {
        setCancelable(false)
        findViewById<TextView>(R.id.btnCancel)?.setOnClickListener {
            listener?.onCancel()
            dismiss()
        }
        findViewById<TextView>(R.id.btnOk)?.setOnClickListener {
            listener?.onTrue()
            dismiss()
        }
    }

    fun setRightBtn(btn: String): MessageDialog {
        findViewById<TextView>(R.id.btnOk).text = btn
        return this
    }

    fun setLeftBtn(btn: String): MessageDialog {
        findViewById<TextView>(R.id.btnCancel).text = btn
        return this
    }

    fun setGravity(gravity: Int): MessageDialog {
        findViewById<TextView>(R.id.description).gravity = gravity
        return this
    }

    fun setLabel(title: String): MessageDialog {
        findViewById<TextView>(R.id.tvTitle).text = title
        return this
    }

    fun setMessage(message: String): MessageDialog {
        findViewById<TextView>(R.id.description)?.text = message
        return this
    }

    /**
     * true hides leftView and false shows it again, so the same dialog can switch between one and
     * two buttons.
     */
    fun setSingleBtn(singleBtn: Boolean): MessageDialog {
        if (singleBtn) {
            findViewById<LinearLayout>(R.id.leftView)?.visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.leftView)?.visibility = View.VISIBLE
        }
        return this
    }

    fun setEvent(listener: Event?): MessageDialog {
        this.listener = listener
        return this
    }

    /**
     * Skips show if already showing. The setters still update a dialog that is showing right away.
     */
    fun showView() {
        if (!isShowing) {
            show()
        }

    }

    interface Event {
        fun onTrue()
        /**
         * Has an empty default, so implementers need only onTrue; cancel then just closes the
         * dialog.
         */
        fun onCancel() {}
    }

}
