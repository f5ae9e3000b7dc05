/*
 * Shows an agreement dialog that the back key and outside taps cannot close, with four tappable
 * texts that forward to the DialogEvent given to showView. Cancel and start notify the listener
 * and then dismiss. The service-agreement and privacy-policy links only notify, so the dialog
 * stays open behind whatever they open. The listener is stored only when the dialog is not already
 * showing.
 */
package com.calderix.svideo.dialog

import android.content.Context
import android.view.View
import android.widget.TextView

import com.calderix.svideo.R
import com.calderix.svideo.base.BasicDialog

class ServiceAgreementDialog(context: Context) : BasicDialog(context) {
    private var mDescription: TextView? = null
    private var listener: DialogEvent? = null


    override fun getView(): Int {
        return R.layout.dialog_service_agreement
    }

    /**
     * The texts are looked up in the passed view rather than the dialog, so a null view leaves
     * every text without a handler.
     */
    override fun reader(context: Context?, view: View?) {
        this.setCancelable(false)
        view?.findViewById<TextView>(R.id.tvCancel)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (listener != null) {
                    listener!!.onCancel()
                }
                dismiss()
            }
        })
        view?.findViewById<TextView>(R.id.tvStart)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (listener != null) {
                    listener!!.onStart()
                }
                dismiss()
            }
        })
        view?.findViewById<TextView>(R.id.tvServiceAgreement)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (listener != null) {
                    listener!!.onServiceAgreement()
                }
            }
        })
        view?.findViewById<TextView>(R.id.tvPrivacyPolicy)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (listener != null) {
                    listener!!.onPrivacyPolicy()
                }
            }
        })
    }

    /**
     * A listener passed while the dialog is already showing is ignored, and the earlier listener
     * keeps getting the clicks.
     */
    fun showView(listener: DialogEvent?) {
        if (!this.isShowing) {
            this.listener = listener
            show()
        }
    }


    interface DialogEvent {
        fun onCancel()

        fun onServiceAgreement()
        fun onPrivacyPolicy()
        fun onStart()
    }
}
