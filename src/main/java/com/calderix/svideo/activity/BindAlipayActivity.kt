/*
 * Sets up the Alipay binding screen. The layout comes from initView, and bindEvent sets the fixed
 * title and wires the back arrow. initData loads nothing.
 */
package com.calderix.svideo.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.calderix.svideo.R
import com.calderix.svideo.base.BaseAppActivity
import com.calderix.svideo.manager.ActivityStackManager

class BindAlipayActivity : BaseAppActivity() {

    override fun initView(): Int {
        return R.layout.activity_bind_alipay
    }

    override fun initData() {

    }

    override fun bindEvent(savedInstanceState: Bundle?) {
        val tvTitle: TextView = findViewById(R.id.tvTitle)
        tvTitle.setText("绑定支付宝")
        findViewById<ImageView>(R.id.ivReturn).setOnClickListener {
            // The back arrow makes a no-argument finish call on the shared ActivityStackManager
            // instead of calling the activity's own finish().
            ActivityStackManager.instances.finish()
        }
    }



}
