// baselib: show and dismiss a dialog only while its activity is alive.
package com.aaron.baselib

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper

/**
 * Unwraps ContextWrapper layers until an Activity appears; a context that never reaches one, such
 * as the application's, counts as alive.
 */
private fun Dialog.hostAlive(): Boolean {
    var c: Context? = this.context
    while (c is ContextWrapper && c !is Activity) {
        c = c.baseContext
    }
    val activity = c as? Activity ?: return true
    return !activity.isFinishing && !activity.isDestroyed
}

/**
 * Skips a finishing or destroyed host and an already showing dialog, so repeated calls show it
 * once.
 */
fun Dialog.safeShow() {
    if (!hostAlive() || isShowing) return
    try {
        show()
    } catch (e: RuntimeException) {
        // WindowManager.BadTokenException and the like: the window went away meanwhile.
    }
}

/**
 * Checks only isShowing, not the host.
 */
fun Dialog.safeDismiss() {
    if (!isShowing) return
    try {
        dismiss()
    } catch (e: RuntimeException) {
        // IllegalArgumentException "not attached to window manager" and the like.
    }
}
