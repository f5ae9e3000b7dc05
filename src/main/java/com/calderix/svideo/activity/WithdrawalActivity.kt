/*
 * Runs the withdrawal screen: the user enters an amount, and tapping the withdraw button first
 * loads the user's profile to check whether WeChat is bound. If it is not bound, a dialog offers
 * to send a WeChat authorization request, and the reply arrives later as an EventBus event. That
 * event's openid is sent to getBindWx, which then submits the withdrawal through getTaskTixian.
 * The activity is registered with EventBus from bindEvent until onDestroy, so the reply is only
 * received while the screen is alive.
 */
package com.calderix.svideo.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View

import com.aaron.baselib.client.BaseResponse
import com.aaron.baselib.imp.BaseCallback
import com.aaron.baselib.tools.EasyToast
import com.aaron.baselib.tools.ZeroEditInputFilter
import com.calderix.svideo.APP
import com.calderix.svideo.R
import com.calderix.svideo.base.BaseAppActivity
import com.calderix.svideo.bean.EventLoginBean
import com.calderix.svideo.bean.NullBean
import com.calderix.svideo.bean.UserBean
import com.calderix.svideo.dialog.MessageDialog
import com.calderix.svideo.manager.ActivityStackManager
import com.calderix.svideo.manager.model.MainModel

import kotlinx.android.synthetic.main.activity_withdrawal.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import com.tencent.mm.opensdk.modelmsg.SendAuth

//提现
class WithdrawalActivity : BaseAppActivity() {

    /**
     * One model instance serves the profile, bind and withdrawal requests.
     */
    val mMainModel = MainModel()

    override fun bindEvent(savedInstanceState: Bundle?) {
        // Must stay paired with the unregister in onDestroy, or onEvent is never delivered.
        EventBus.getDefault().register(this)
        tvTitle.text = "提现"
        ivReturn.visibility = View.VISIBLE
        ivReturn.setOnClickListener {
            ActivityStackManager.instances.finish()
        }
        tvWithdrawal.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // An empty amount stops here with a toast, and no request is sent.
                var price = etPrice.text.toString()
                if (TextUtils.isEmpty(price)) {
                    EasyToast.DEFAULT.show("请输入金额")
                    return
                }
                getUserInfo(price)
            }
        })
    }

    override fun initData() {
        etPrice.filters = arrayOf(ZeroEditInputFilter(2))
        // The balance shown comes from the "price" extra passed by the caller.
        tvPrice.text = "￥${intent.getStringExtra("price")}"
    }

    /**
     * Only event type 90027 is handled, and its openid is passed on as the bind code; every other
     * type is ignored.
     */
    @Subscribe
    fun onEvent(bean: EventLoginBean) {
        when (bean.eventType) {
            90027 -> {
                getBindWx(bean.openid)
            }
        }
    }

    /**
     * Only a present profile with is_bindin_wx equal to 0 opens the bind dialog. Any other value,
     * including a null data field, goes straight to the withdrawal; for example, is_bindin_wx 1
     * withdraws at once.
     */
    fun getUserInfo(price: String) {
        mMainModel.getUserInfo(object : BaseCallback<BaseResponse<UserBean>> {
            override fun onSuccess(result: BaseResponse<UserBean>) {
                if (null != result.data && 0 == result.data!!.is_bindin_wx) {
                    MessageDialog(mContext).setLabel("温馨提示")
                        .setMessage("当前未绑定微信，请先去绑定微信！").setGravity(Gravity.CENTER)
                        .setRightBtn("确定").setLeftBtn("取消").setEvent(object : MessageDialog.Event {
                            override fun onTrue() {
                                val req = SendAuth.Req()
                                req.scope = "snsapi_userinfo"
                                req.state = "wechat_sdk_微信登录"
                                //向微信平台发送一个授权请求
                                APP.wxApi.sendReq(req)
                            }
                        }).showView()
                } else {
                    getTaskTixian(price)
                }
            }

            override fun onError(message: String) {
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    fun getBindWx(code: String) {
        mMainModel.getBindWx(code, object : BaseCallback<BaseResponse<NullBean>> {
            override fun onSuccess(result: BaseResponse<NullBean>) {
                // The amount is read from the field again because the value checked earlier is not
                // stored, so an edit made during authorization changes what is withdrawn.
                var price = etPrice.text.toString()
                getTaskTixian(price)
            }

            override fun onError(message: String) {
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    fun getTaskTixian(money: String) {
        // The progress indicator is cancelled in both callbacks, so it never stays on screen after
        // a reply.
        showLoadingProgress("")
        mMainModel.getTaskTixian(money, object : BaseCallback<BaseResponse<NullBean>> {
            override fun onSuccess(result: BaseResponse<NullBean>) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(result.message)
                // The screen closes only on success, and on error it stays open so the user can
                // try again.
                ActivityStackManager.instances.finish()
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    override fun initView(): Int {
        return R.layout.activity_withdrawal

    }

}
