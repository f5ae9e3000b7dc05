/*
 * Shows an invitation screen. The content extra fills tvQrCode, and the url extra is encoded by
 * CodeUtils into a 400 by 400 QR bitmap for ivQrCode, with null passed as the last argument. The
 * return button finishes through ActivityStackManager.
 */
package com.calderix.svideo.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.calderix.svideo.R
import com.calderix.svideo.base.BaseAppActivity
import com.calderix.svideo.manager.ActivityStackManager
import com.uuzuche.lib_zxing.activity.CodeUtils

class InvitationCodeActivity : BaseAppActivity() {
    override fun initView(): Int = R.layout.activity_invitation_code

    override fun bindEvent(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.ivReturn).setOnClickListener {
            ActivityStackManager.getInstances().finish()
        }
    }

    override fun initData() {
        findViewById<TextView>(R.id.tvQrCode).text = intent.getStringExtra("content")
        val mBitmap = CodeUtils.createImage(intent.getStringExtra("url"), 400, 400, null)
        findViewById<ImageView>(R.id.ivQrCode).setImageBitmap(mBitmap)
    }
}
