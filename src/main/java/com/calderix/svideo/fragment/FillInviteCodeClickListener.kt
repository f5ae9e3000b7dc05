/*
 * Reads the invite code typed into the fragment's etContentTx field on click and sends it through
 * getFillInviteCode, after an emptiness check.
 */
package com.calderix.svideo.fragment

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import com.aaron.baselib.tools.EasyToast
import com.calderix.svideo.R

internal class FillInviteCodeClickListener(
    private val callback: TaskListCallback
) : View.OnClickListener {
    override fun onClick(v: View) {
        val content = callback.fragment.requireView().findViewById<EditText>(R.id.etContentTx).text.toString()
        // Only a zero-length string is rejected, and a code made of spaces still goes to the
        // server.
        if(TextUtils.isEmpty(content)){
            EasyToast.DEFAULT.show("请输入邀请码")
            return
        }
        callback.fragment.getFillInviteCode(content)
    }
}
