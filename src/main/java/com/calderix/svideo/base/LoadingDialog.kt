/*
 * Sets its layout and makes itself not cancellable at construction, and routes setTitle into the
 * dialog's own text view.
 */
package com.calderix.svideo.base

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.calderix.svideo.R

/**
 * The "加载中..." progress dialog BaseAppActivity shows around requests: a spinner over its title.
 */
open class LoadingDialog(context: Context) : Dialog(context, R.style.BasicDialogStyle) {
    init {
        setContentView(R.layout.dialog_loading)
        // Back presses and outside taps cannot close it; only a call to dismiss does.
        setCancelable(false)
    }

    override fun setTitle(title: CharSequence?) {
        findViewById<TextView>(R.id.tvLoading).text = title
    }
}
