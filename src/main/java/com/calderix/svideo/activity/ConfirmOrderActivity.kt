/*
 * Shows a checkout screen for cart items passed in the intent, totals their prices, lets the user
 * pick a shipping address and a payment channel, then creates an order and pays for it. initData
 * fills the list and calls total(), which builds goodslist; the pay button needs addressId, which
 * is set only in onActivityResult after the address picker returns. getCreateOrder sends the
 * order, then branches on payType to fetch WeChat or Alipay payment parameters and hands them to
 * the matching helper. Alipay results come back through a listener, while WeChat results arrive
 * later as an EventBus event, so the activity registers in bindEvent and unregisters in onDestroy.
 */
package com.calderix.svideo.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aaron.baselib.client.BaseResponse
import com.aaron.baselib.imp.BaseCallback
import com.aaron.baselib.tools.Arith
import com.aaron.baselib.tools.EasyToast
import com.calderix.svideo.R
import com.calderix.svideo.adapter.ConfirmOrderAdapter
import com.calderix.svideo.alipay.AliPayHelper
import com.calderix.svideo.base.BaseAppActivity
import com.calderix.svideo.base.EventBean
import com.calderix.svideo.base.EventConstant
import com.calderix.svideo.bean.CartListBean
import com.calderix.svideo.bean.GoodsPayBean
import com.calderix.svideo.bean.NullBean
import com.calderix.svideo.bean.PayBean
import com.calderix.svideo.dialog.MessageDialog
import com.calderix.svideo.manager.ActivityStackManager
import com.calderix.svideo.manager.model.MainModel
import com.calderix.svideo.wxapi.PayConfig
import com.calderix.svideo.wxapi.WxPayHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ConfirmOrderActivity : BaseAppActivity() {
    override fun initView(): Int {
        return R.layout.activity_confirm_order
    }
    var goodsIds = StringBuffer()
    var addressId = ""
    /**
     * Selected payment channel, 2 for WeChat (the default, matching cbWx) and 3 for Alipay;
     * getCreateOrder sends it as a string, and its success callback treats any value other than 2
     * as Alipay.
     */
    var payType = 2
    val mMainModel = MainModel()
    private lateinit var mConfirmOrderAdapter: ConfirmOrderAdapter
    /**
     * Per-item id and quantity pairs built by total() and sent with the create-order request.
     */
    var goodslist: MutableList<GoodsPayBean> = ArrayList()
    /**
     * Both helpers are lazy, so each is built on its first payment; the WeChat helper is bound to
     * PayConfig.wxAppId.
     */
    private val mAliPayHelper by lazy { AliPayHelper() }
    private val mWxPayHelper by lazy { WxPayHelper(PayConfig.wxAppId) }

    override fun bindEvent(savedInstanceState: Bundle?) {
        // Registration lets onEvent receive the WeChat pay result; it is paired with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this)
        findViewById<TextView>(R.id.tvTitle).setText("确认订单")
        findViewById<ImageView>(R.id.ivReturn).setOnClickListener {
            ActivityStackManager.getInstances().finish()
        }
        findViewById<LinearLayout>(R.id.llAddress).setOnClickListener {

            openActivity(AddressManagementActivity::class.java,null,150)

        }
        // The two checkboxes act as a radio pair: each click sets payType, forces its own box on
        // and the other off, so tapping the checked box again keeps it checked.
        findViewById<CheckBox>(R.id.cbWx).setOnClickListener {
            payType = 2
            findViewById<CheckBox>(R.id.cbWx).isChecked = true
            findViewById<CheckBox>(R.id.cbAli).isChecked = false
        }
        findViewById<CheckBox>(R.id.cbAli).setOnClickListener {
            payType = 3
            findViewById<CheckBox>(R.id.cbWx).isChecked = false
            findViewById<CheckBox>(R.id.cbAli).isChecked = true
        }
        findViewById<TextView>(R.id.tvPay).setOnClickListener {
            // Ordering is blocked until an address is picked, since addressId stays empty until
            // onActivityResult fills it.
            if (TextUtils.isEmpty(addressId)) {
                EasyToast.DEFAULT.show("请选择收货地址")
            } else {

                getCreateOrder()
            }
        }
    }

    override fun initData() {
        // The cast is unchecked, so the caller must put a serializable list of CartListBean under
        // "list"; a missing extra makes the cast throw.
        val list = intent.getSerializableExtra("list") as MutableList<CartListBean>
        mConfirmOrderAdapter = ConfirmOrderAdapter(mContext, ArrayList(), R.layout.adapter_order_item)
        findViewById<RecyclerView>(R.id.rvGoods).adapter = mConfirmOrderAdapter
        // A zero change duration makes item updates redraw without the default change animation.
        findViewById<RecyclerView>(R.id.rvGoods).itemAnimator?.changeDuration = 0
        mConfirmOrderAdapter.updateData(list)
        total(list)
    }

    fun total(list: List<CartListBean>) {
        var sum = 0.0
        for (bean in list) {
            // Builds a comma list with a trailing comma, e.g. "12,15,". total() only appends to
            // goodsIds and goodslist, so a second call duplicates every item.
            goodsIds.append(bean.goods_id + ",")
            goodslist.add(GoodsPayBean(bean.goods_id ?: "", bean.goods_num.toString()))
            sum = Arith.add(sum, Arith.mul(bean.price!!.toDouble(), bean.goods_num.toDouble()))
        }

        // Both labels show the same sum, formatted to two decimals.
        findViewById<TextView>(R.id.tvPrice).setText("¥" + String.format("%.2f", sum))
        findViewById<TextView>(R.id.tvAllPrice).setText("¥" + String.format("%.2f", sum))


    }

    /**
     * The loading dialog shown here stays up through the payment-parameter request and is closed
     * in that request's callbacks or in onError below. The "type" extra falls back to 0 when
     * absent, and the remarks are read at the moment of the call.
     */
    fun getCreateOrder() {
        showLoadingProgress("正在下单")
        mMainModel.getCreateOrder(
            addressId,
            payType.toString(),
            intent.getIntExtra("type", 0).toString(),
            goodslist,
            findViewById<EditText>(R.id.etRemarks).text.toString(),
            object : BaseCallback<BaseResponse<NullBean>> {
                override fun onSuccess(result: BaseResponse<NullBean>) {
                    // If data or its orderid is null, neither payment request is made.
                    if (payType == 2) {
                        result.data?.orderid?.let { getWechatPay(it) }
                    } else {
                        result.data?.orderid?.let { getAliPay(it) }
                    }
                }

                override fun onError(msg: String) {
                    cancelLoadingProgress()
                    EasyToast.DEFAULT.show(msg)
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The address fields update only when both the request code and the result code are 150,
        // so the picker must finish with result code 150 and put "id", "name", "phone" and
        // "address" extras; a missing "id" throws at the !!.
        if (resultCode == 150 && requestCode == 150) {
            if (data != null) {
                addressId = data.getStringExtra("id")!!
                findViewById<TextView>(R.id.tvName).setText(data.getStringExtra("name"))
                findViewById<TextView>(R.id.tvPhone).setText(data.getStringExtra("phone"))
                findViewById<TextView>(R.id.tvAddress).setText(data.getStringExtra("address"))
            }
        }
    }

    /**
     * Requests WeChat payment parameters for the order, tagged "goods", and passes the PayBean to
     * wxPay; the pay outcome reaches onEvent, not this callback.
     */
    fun getWechatPay(orderid: String) {
        mMainModel.getWechatPay("goods",
            orderid, object : BaseCallback<BaseResponse<PayBean>> {


                override fun onSuccess(result: BaseResponse<PayBean>) {
                    cancelLoadingProgress()
                    result.data?.let {
                        wxPay(it)
                    }
                }

                override fun onError(msg: String) {
                    cancelLoadingProgress()
                    EasyToast.DEFAULT.show(msg)
                }
            })
    }

    /**
     * Requests an Alipay order string for the order, tagged "goods", which aliPay hands to the
     * helper.
     */
    fun getAliPay(orderid: String) {
        mMainModel.getAliPay(
            "goods",
            orderid,
            object : BaseCallback<BaseResponse<String>> {


                override fun onSuccess(result: BaseResponse<String>) {
                    cancelLoadingProgress()
                    Log.e("打印参数", result.data.toString())
                    result.data?.let {
                        aliPay(it)
                    }
                }

                override fun onError(msg: String) {
                    cancelLoadingProgress()
                    EasyToast.DEFAULT.show(msg)
                }
            })
    }

    /**
     * 支付宝支付
     */
    fun aliPay(orderId: String) {

        // onCancel and onError close this screen through ActivityStackManager; onSuccess posts its
        // dialog through uiHandler so the dialog is built on the main thread.
        mAliPayHelper.aliPay(orderId, mContext, object : AliPayHelper.PayListener {
            override fun onCancel() {
                EasyToast.DEFAULT.show("用户已取消支付")
                ActivityStackManager.getInstances().finish()
            }

            override fun onSuccess() {
                uiHandler.post {
                    MessageDialog(mContext)
                            .setLabel("支付成功")
                            .setMessage("需要跳转查看订单吗")
                            .setRightBtn("确定")
                            .setGravity(Gravity.CENTER)
                            .setLeftBtn("返回")
                            .setEvent(object : MessageDialog.Event {
                                // Confirming opens MyOrderActivity and leaves this screen open,
                                // while the left button closes both this screen and
                                // GoodsDetailsActivity.
                                override fun onTrue() {
                                    openActivity(MyOrderActivity::class.java)
                                }

                                override fun onCancel() {
                                    ActivityStackManager.getInstances().finish()
                                    ActivityStackManager.getInstances().finish(GoodsDetailsActivity::class.java)
                                }
                            }
                            )
                            .showView()
                }

            }

            override fun onError() {
                EasyToast.DEFAULT.show("支付失败")
                ActivityStackManager.getInstances().finish()
            }
        })
    }


    /**
     * 微信支付
     */
    fun wxPay(result: PayBean) {
        // Only launches the WeChat payment; its result is delivered later to onEvent.
        mWxPayHelper.wxPay(result);
    }

    @Subscribe
    fun onEvent(bean: EventBean) {
        // 33: WeChat pay result event
        if (bean.eventType == EventConstant.query_order_status_by_wx) {
            // position carries the WeChat result code as a string, branching on "0", "-1" and
            // "-2"; any other value matches no branch, so the loading dialog stays up.
            when (bean.position) {
                "0" -> {
                    // Success shows the same follow-up dialog as the Alipay success path.
                    cancelLoadingProgress()
                    EasyToast.DEFAULT.show("支付成功")
                    MessageDialog(mContext)
                            .setLabel("支付成功")
                            .setMessage("需要跳转查看订单吗")
                            .setRightBtn("确定")
                            .setGravity(Gravity.CENTER)
                            .setLeftBtn("返回")
                            .setEvent(object : MessageDialog.Event {
                                override fun onTrue() {
                                    openActivity(MyOrderActivity::class.java)
                                }

                                override fun onCancel() {
                                    ActivityStackManager.getInstances().finish()
                                    ActivityStackManager.getInstances().finish(GoodsDetailsActivity::class.java)
                                }
                            }
                            )
                            .showView()
                }

                "-1" -> {
                    // Failure and cancel both close this screen after the toast.
                    cancelLoadingProgress()
                    EasyToast.DEFAULT.show("支付失败")
                    ActivityStackManager.getInstances().finish()
                }

                "-2" -> {
                    cancelLoadingProgress()
                    EasyToast.DEFAULT.show("用户取消支付")
                    ActivityStackManager.getInstances().finish()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here stops EventBus from delivering events to the destroyed activity.
        EventBus.getDefault().unregister(this)
    }
}
