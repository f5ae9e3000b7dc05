/*
 * Collects one line of text in a dialog with the keyboard raised. On send it hands the text to a
 * DialogEvent listener, and the close icon reports cancel instead.
 */
package com.calderix.svideo.dialog

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.aaron.baselib.tools.EasyToast
import com.aaron.baselib.tools.KeyboardHelper
import com.calderix.svideo.R
import com.calderix.svideo.base.BasicDialog

class EditViewDialog(mContext: Context) : BasicDialog(mContext, R.style.BaseDialogStyle1) {

    private var listener: DialogEvent? = null
    override fun getView(): Int {
        return R.layout.dialog_edit_view
    }

    override fun reader(context: Context, view: View) {
        view.findViewById<ImageView>(R.id.ivItem)?.setOnClickListener {
            KeyboardHelper.hideKeyboard(findViewById<EditText>(R.id.etComment))
            listener?.onCancel()
            dismiss()
        }
        view.findViewById<Button>(R.id.btSend)?.setOnClickListener {
            // Empty input only shows a prompt toast and keeps the dialog open. Whitespace-only
            // text passes, because isEmpty checks only length.
            val text = findViewById<EditText>(R.id.etComment).text.toString()
            if (TextUtils.isEmpty(text)) {
                EasyToast.DEFAULT.show("请输入内容")
            } else {
                KeyboardHelper.hideKeyboard(findViewById<EditText>(R.id.etComment))
                listener?.onStart(text)
                dismiss()
            }

        }

    }

    /**
     * Each call clears the old text, uses the given string as the hint and replaces the listener.
     * It does nothing while the dialog is already showing, so the listener passed then is ignored.
     */
    fun showView(text: String, listener: DialogEvent?) {
        if (!isShowing) {
            this.listener = listener
            findViewById<EditText>(R.id.etComment).setText("")
            findViewById<EditText>(R.id.etComment).hint = text
            KeyboardHelper.showKeyboard(findViewById<EditText>(R.id.etComment), true)
            show()
        }
    }

    interface DialogEvent {

        fun onStart(text: String)
        fun onCancel()
    }

}
