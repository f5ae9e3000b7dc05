/*
 * Shows a payment dialog that the back key and outside taps cannot dismiss, where the user picks
 * one of two checkboxes and then confirms or cancels. The setters return the dialog, so the button
 * text, title, single-button mode and callback can be chained before showView. showView attaches
 * the checkbox handlers and shows the dialog. The chosen option is kept in payType and passed to
 * Event.onTrue when btnOk is pressed, and either button then dismisses the dialog.
 */
package com.calderix.svideo.dialog

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import com.calderix.svideo.R
import com.calderix.svideo.base.BasicDialog

class PayDialog(context: Context) : BasicDialog(context) {
    private var listener: Event? = null
    /**
     * The selected option is 0 for cbWx and 1 for cbAli, and it starts at 0. Only the checkbox
     * handlers change it, so a reused dialog keeps the last choice between shows.
     */
    var payType = 0


    override fun reader(context: Context, view: View) {
        // The back key and outside taps do nothing, so the user can only leave through the two
        // buttons wired below.
        this.setCancelable(false)
        val btnCancel = this.findViewById<TextView>(R.id.btnCancel)
        btnCancel?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (listener!=null){
                    listener!!.onCancel()
                }
                // The listener runs before dismiss, and dismiss still runs when no listener is
                // set.
                dismiss()
            }
        })
        val btnOk = this.findViewById<TextView>(R.id.btnOk)
        btnOk?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (listener!=null){
                    // This passes whatever payType the checkboxes last set, or 0 if neither was
                    // tapped.
                    listener!!.onTrue(payType)
                }
                dismiss()
            }
        })
    }

    fun setRightBtn(btn: String): PayDialog {
        val btnOk = this.findViewById<TextView>(R.id.btnOk)
        btnOk!!.text = btn
        return this
    }

    fun setLeftBtn(btn: String): PayDialog {
        val btnCancel = this.findViewById<TextView>(R.id.btnCancel)
        btnCancel!!.text = btn
        return this
    }

    fun setLabel(title: String): PayDialog {
        val tvTitle: TextView = this.findViewById(R.id.tvTitle)
        tvTitle.text = title
        return this
    }

    /**
     * Passing true sets leftView to GONE, so it takes no space; passing false shows it again. If
     * the layout has no leftView, nothing changes.
     */
    fun setSingleBtn(singleBtn: Boolean): PayDialog {
        if (singleBtn) {
            val leftView: LinearLayout? = this.findViewById(R.id.leftView)
            leftView?.visibility = View.GONE
        } else {
            val leftView: LinearLayout? = this.findViewById(R.id.leftView)
            leftView?.visibility = View.VISIBLE
        }
        return this
    }

    fun setEvent(listener: Event?): PayDialog {
        this.listener = listener
        return this
    }


    /**
     * Does nothing if the dialog is already showing. Otherwise it reattaches both checkbox
     * handlers, replacing earlier ones, and then shows the dialog.
     */
    fun showView() {
        if (!this.isShowing) {
            val cbWx: CheckBox = this.findViewById(R.id.cbWx)
            cbWx.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    payType = 0
                    val cbWx: CheckBox = findViewById(R.id.cbWx)
                    // Forcing both states makes the pair act like radio buttons. Tapping a box
                    // that is already checked toggles it off, and this line puts it back on, so
                    // after any tap exactly one box is checked.
                    cbWx.isChecked = true
                    val cbAli: CheckBox = findViewById(R.id.cbAli)
                    cbAli.isChecked = false
                }
            })
            val cbAli: CheckBox = this.findViewById(R.id.cbAli)
            cbAli.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    payType = 1
                    val cbWx: CheckBox = findViewById(R.id.cbWx)
                    cbWx.isChecked = false
                    val cbAli: CheckBox = findViewById(R.id.cbAli)
                    cbAli.isChecked = true
                }
            })
            this.show()
        }
    }


    override fun getView(): Int {
        return R.layout.pay_dialog
    }

    interface Event {
        /**
         * The empty default body means callers only have to implement onTrue.
         */
        fun onCancel(){

        }
        fun onTrue(payType: Int)
    }

}
