/*
 * Offers three actions: request an SMS code, log in with phone and code, or start a WeChat login.
 * A login that returns a token stores TOKEN and openId in the preferences, opens MainActivity and
 * finishes this screen; ClientToken then sends that TOKEN as the token header. WeChat's answer
 * arrives later through the EventBus, to which this activity is registered from bindEvent until
 * onDestroy.
 */
package com.calderix.svideo.activity

import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import com.aaron.baselib.client.BaseResponse
import com.aaron.baselib.imp.BaseCallback
import com.aaron.baselib.manager.SharedPreferencesManager
import com.aaron.baselib.tools.EasyToast
import com.aaron.baselib.tools.KeyboardHelper
import com.aaron.baselib.view.TimeCount
import com.calderix.svideo.APP
import com.calderix.svideo.MainActivity
import com.calderix.svideo.R
import com.calderix.svideo.base.BaseAppActivity
import com.calderix.svideo.bean.EventLoginBean
import com.calderix.svideo.bean.NullBean
import com.calderix.svideo.manager.model.LoginModel
import com.calderix.svideo.wxapi.PayConfig
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Log in with the phone number and an SMS code, or with WeChat: WeChat's code comes back from
 * WXEntryActivity as EventLoginBean 90027; a WeChat account without a phone is sent to
 * BindPhoneActivity.
 */
class LoginActivity : BaseAppActivity() {
    val mLoginModel: LoginModel = LoginModel()

    override fun initView(): Int {
        return R.layout.activity_login
    }

    override fun initData() {
    }

    override fun bindEvent(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        // Only an empty number is refused; any other text goes to the server as typed.
        findViewById<TextView>(R.id.tvCode).setOnClickListener {
            KeyboardHelper.hideKeyboard(findViewById<EditText>(R.id.etPhone))
            val phone = findViewById<EditText>(R.id.etPhone).text.toString()
            if (TextUtils.isEmpty(phone)) {
                EasyToast.DEFAULT.show("请输入手机号")
                return@setOnClickListener
            }
            getCodeByPhone(phone)
        }

        // Phone is checked before code, so with both empty only the phone's toast shows.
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
            getLogin(phone, code)
        }

        // Asks WeChat for a login with the snsapi_userinfo scope; state comes back in WeChat's
        // answer, and the app is registered with WeChat before the request is sent.
        findViewById<TextView>(R.id.tvWxLogin).setOnClickListener {
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "wechat_sdk_微信登录"
            APP.wxApi.registerApp(PayConfig.wxAppId)
            APP.wxApi.sendReq(req)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(bean: EventLoginBean) {
        // Other event types on the bus are ignored; openid carries the code that getThirdLogin
        // sends.
        if (bean.eventType == 90027) {
            getThirdLogin(bean.openid)
        }
    }

    /**
     * The loading dialog is closed on every path before anything else happens.
     */
    fun getThirdLogin(code: String) {
        showLoadingProgress("正在登录")
        mLoginModel.getThirdLogin(code, object : BaseCallback<BaseResponse<NullBean>> {
            override fun onSuccess(result: BaseResponse<NullBean>) {
                cancelLoadingProgress()
                val token = result.data?.token ?: ""
                // A missing data or token both give "" and lead here; this screen stays open
                // beneath BindPhoneActivity, unlike the token path, which finishes it.
                if (token.isEmpty()) {
                    // The WeChat account has no phone yet: it is bound on the next screen.
                    val bundle = Bundle()
                    bundle.putString("unionid", result.data?.unionid ?: "")
                    openActivity(BindPhoneActivity::class.java, bundle)
                    return
                }
                SharedPreferencesManager.putString("TOKEN", token)
                SharedPreferencesManager.putString("openId", result.data?.user_id.toString())
                // finish removes the login screen from the back stack, so Back from the main
                // screen does not return here.
                openActivity(MainActivity::class.java)
                finish()
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    fun getCodeByPhone(phone: String) {
        // No loading dialog here; a failure only shows the message and leaves tvCode usable.
        mLoginModel.getCodeByPhone(phone, object : BaseCallback<BaseResponse<NullBean>> {
            override fun onSuccess(result: BaseResponse<NullBean>) {
                // Starts a 60 s countdown in 1 s steps on tvCode, which TimeCount keeps disabled
                // until it ends, so no second code can be asked for meanwhile.
                TimeCount(60 * 1000, 1000, findViewById<TextView>(R.id.tvCode)).start()
            }

            override fun onError(message: String) {
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    fun getLogin(phone: String, code: String) {
        showLoadingProgress("正在登录")
        // Ends like the token path of getThirdLogin, but with no bind step: whatever token comes
        // back is stored.
        mLoginModel.getLogin(phone, code, object : BaseCallback<BaseResponse<NullBean>> {
            override fun onSuccess(result: BaseResponse<NullBean>) {
                cancelLoadingProgress()
                SharedPreferencesManager.putString("TOKEN", result.data?.token ?: "")
                SharedPreferencesManager.putString("openId", result.data?.user_id.toString())
                openActivity(MainActivity::class.java)
                finish()
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    /**
     * Pairs with the register in bindEvent; without it a later WeChat answer could reach this
     * finished activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
