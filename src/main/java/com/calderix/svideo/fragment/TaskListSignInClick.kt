/*
 * Forwards every click to getSignIn on the TaskListCallback's fragment.
 */
package com.calderix.svideo.fragment

import android.view.View

class TaskListSignInClick(private val callback: TaskListCallback): View.OnClickListener{
    override fun onClick(v: View?) {
        callback.fragment.getSignIn()
    }
}
