/*
 * Binds a phone number to the account identified by the launching intent's "unionid" extra. One
 * button requests an SMS code through LoginModel, and on success a countdown is attached to that
 * button. The other button sends the unionid, phone and code to LoginModel for binding. A
 * successful bind saves the returned token and user id in SharedPreferences as "TOKEN" and
 * "openId", opens MainActivity, finishes LoginActivity and then closes this screen.
 */
package com.calderix.svideo.activity

import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.aaron.baselib.client.BaseResponse
import com.aaron.baselib.imp.BaseCallback
import com.aaron.baselib.manager.SharedPreferencesManager
import com.aaron.baselib.tools.EasyToast
import com.aaron.baselib.tools.KeyboardHelper
import com.aaron.baselib.view.TimeCount
import com.calderix.svideo.MainActivity
import com.calderix.svideo.R
import com.calderix.svideo.base.BaseAppActivity
import com.calderix.svideo.bean.NullBean
import com.calderix.svideo.manager.ActivityStackManager
import com.calderix.svideo.manager.model.LoginModel

class BindPhoneActivity : BaseAppActivity() {
    override fun initView(): Int {
        return R.layout.activity_bind_phone
    }

    override fun initData() {

    }

    /**
     * The code request and the bind request share this single model instance.
     */
    val mLoginModel: LoginModel = LoginModel()

    override fun bindEvent(savedInstanceState: Bundle?) {
        val tvTitle: TextView = findViewById(R.id.tvTitle)
        tvTitle.setText("绑定手机号")
        findViewById<ImageView>(R.id.ivReturn).setOnClickListener {
            ActivityStackManager.instances.finish()
        }

        // Only an empty phone is rejected here. Any other text is sent unchanged.
        findViewById<TextView>(R.id.tvCode).setOnClickListener {
            KeyboardHelper.hideKeyboard(findViewById<EditText>(R.id.etPhone))
            val phone = findViewById<EditText>(R.id.etPhone).text.toString()
            if (TextUtils.isEmpty(phone)) {
                EasyToast.DEFAULT.show("请输入手机号")
                return@setOnClickListener
            }
            getCodeByPhone(phone)
        }

        // The checks run in order, so an empty phone is reported before an empty code.
        findViewById<TextView>(R.id.tvLogin).setOnClickListener {
            KeyboardHelper.hideKeyboard(findViewById<EditText>(R.id.etPhone))
            val phone = findViewById<EditText>(R.id.etPhone).text.toString()
            val code = findViewById<EditText>(R.id.etCode).text.toString()
            if (TextUtils.isEmpty(phone)) {
                EasyToast.DEFAULT.show("请输入手机号")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(code)) {
                EasyToast.DEFAULT.show("请输入验证码")
                return@setOnClickListener
            }
            // The !! operator throws NullPointerException if the activity was started without a
            // "unionid" extra.
            getBindPhone(intent.getStringExtra("unionid")!!, phone, code)
        }

    }


    fun getCodeByPhone(phone: String) {
        mLoginModel.getCodeByPhone(phone, object : BaseCallback<BaseResponse<NullBean>> {
            override fun onSuccess(result: BaseResponse<NullBean>) {
                // Each successful request starts a new TimeCount of 60 000 ms in 1 000 ms steps on
                // the code button. A failed request starts none.
                TimeCount(60 * 1000, 1000, findViewById<TextView>(R.id.tvCode)).start()
            }

            override fun onError(message: String) {
                EasyToast.DEFAULT.show(message)
            }


        })
    }

    fun getBindPhone(unionid: String, phone: String, code: String) {
        // Both callbacks cancel this progress dialog, so it is dismissed whichever way the request
        // ends.
        showLoadingProgress("正在绑定")
        mLoginModel.getBindPhone(
            unionid,
            phone,
            code,
            object : BaseCallback<BaseResponse<NullBean>> {
                override fun onSuccess(result: BaseResponse<NullBean>) {
                    cancelLoadingProgress()
                    // If data or token is null, Kotlin's toString on null yields the text "null",
                    // and that text is what gets stored. The same applies to user_id below.
                    SharedPreferencesManager.putString(
                        "TOKEN",
                        result.data?.token.toString()
                    )
                    SharedPreferencesManager.putString(
                        "openId",
                        result.data?.user_id.toString()
                    )
                    openActivity(MainActivity::class.java)
                    // Bound and logged in: the login and bind screens are not left under the main one.
                    ActivityStackManager.instances.finish(LoginActivity::class.java)
                    // This screen finishes itself last, after MainActivity is opened and
                    // LoginActivity is finished.
                    finish()
                }

                // The entered phone and code stay in their fields, so the user can retry after
                // this toast.
                override fun onError(message: String) {
                    cancelLoadingProgress()
                    EasyToast.DEFAULT.show(message)
                }


            }
        )

    }
}
