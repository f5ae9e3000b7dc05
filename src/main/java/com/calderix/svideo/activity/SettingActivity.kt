/*
 * Shows the phone number passed in by the opening screen and logs the user out on request. Logout
 * waits for the server: only on success is the stored token blanked, the login screen opened, the
 * main screen finished through the activity stack and this screen closed. On failure the user
 * stays logged in and sees the server's message.
 */
package com.calderix.svideo.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.aaron.baselib.client.BaseResponse
import com.aaron.baselib.imp.BaseCallback
import com.aaron.baselib.manager.SharedPreferencesManager
import com.aaron.baselib.tools.EasyToast
import com.calderix.svideo.MainActivity
import com.calderix.svideo.R
import com.calderix.svideo.base.BaseAppActivity
import com.calderix.svideo.bean.NullBean
import com.calderix.svideo.manager.ActivityStackManager
import com.calderix.svideo.manager.model.MainModel

/**
 * 设置: the bound phone number (extra "phone") and logging out.
 */
class SettingActivity : BaseAppActivity() {
    val mMainModel = MainModel()

    override fun initView(): Int = R.layout.activity_setting

    override fun bindEvent(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text = "设置"
        findViewById<ImageView>(R.id.ivReturn).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tvLogout).setOnClickListener { getLogout() }
    }

    override fun initData() {
        // A missing extra shows an empty field rather than the text "null".
        findViewById<TextView>(R.id.tvPhone).text = intent.getStringExtra("phone") ?: ""
    }

    /**
     * 退出登录: the stored token is cleared and the login screen replaces the main one.
     */
    fun getLogout() {
        showLoadingProgress("正在退出")
        mMainModel.getLogout(object : BaseCallback<BaseResponse<NullBean>> {
            override fun onSuccess(result: BaseResponse<NullBean>) {
                cancelLoadingProgress()
                // Blanked before the login screen opens, so that screen never starts with the old
                // token stored.
                SharedPreferencesManager.putString("TOKEN", "")
                openActivity(LoginActivity::class.java)
                // MainActivity is finished as well as this screen, so going back from the login
                // screen does not return into the logged-in screens.
                ActivityStackManager.getInstances().finish(MainActivity::class.java)
                finish()
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }
}
