/*
 * Loads the merchant's figures from the server into five text views and keeps the whole reply in
 * merchantInfo. The asset button passes two of those figures on to MyPropertyActivity. It
 * therefore sends whatever the last successful load returned, or nulls if no load has succeeded
 * yet. The figures are loaded when the screen starts and again each time it comes back to the
 * front.
 */
package com.calderix.svideo.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.aaron.baselib.client.BaseResponse
import com.aaron.baselib.imp.BaseCallback
import com.aaron.baselib.tools.EasyToast
import com.calderix.svideo.R
import com.calderix.svideo.base.BaseAppActivity
import com.calderix.svideo.bean.MerchantInfoBean
import com.calderix.svideo.manager.model.MainModel

/**
 * The seller's shop centre: the merchant's figures, and the ways into the order centre and the
 * assets.
 */
class ShopCenterActivity : BaseAppActivity() {
    val mMainModel = MainModel()
    /**
     * Null until the first successful load; each later load replaces it, and a reply whose data is
     * null sets it back to null.
     */
    private var merchantInfo: MerchantInfoBean? = null

    override fun initView(): Int {
        return R.layout.activity_shop_center
    }

    override fun bindEvent(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text = "商家中心"
        findViewById<ImageView>(R.id.ivReturn).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvOrderCenter).setOnClickListener {
            openActivity(OrderManageActivity::class.java)
        }
        findViewById<TextView>(R.id.tvProperty).setOnClickListener {
            // MyPropertyActivity shows these two figures as they are.
            val bundle = Bundle()
            bundle.putString("balance", merchantInfo?.goods_balance)
            bundle.putString("freezeBalance", merchantInfo?.freeze_goods_balance)
            openActivity(MyPropertyActivity::class.java, bundle)
        }
    }

    override fun initData() {
        getMerchantInfo()
    }

    override fun onRestart() {
        super.onRestart()
        // Shipping or a finished order changes the figures while another screen is on top.
        getMerchantInfo()
    }

    fun getMerchantInfo() {
        mMainModel.getMerchantInfo(object : BaseCallback<BaseResponse<MerchantInfoBean>> {
            override fun onSuccess(result: BaseResponse<MerchantInfoBean>) {
                // Each label falls back to an empty string when data or its field is null, so a
                // partial reply blanks the missing figures instead of keeping the old ones.
                merchantInfo = result.data
                findViewById<TextView>(R.id.tvTodayTurnover).text = result.data?.today_turnover ?: ""
                findViewById<TextView>(R.id.tvTotalTurnover).text = result.data?.total_turnover ?: ""
                findViewById<TextView>(R.id.tvBalance).text = result.data?.goods_balance ?: ""
                findViewById<TextView>(R.id.tvFreezeBalance).text = result.data?.freeze_goods_balance ?: ""
                findViewById<TextView>(R.id.tvSendOutGoods).text = result.data?.send_out_goods ?: ""
            }

            override fun onError(message: String) {
                // On failure the figures on screen and merchantInfo stay as they were.
                EasyToast.DEFAULT.show(message)
            }
        })
    }
}
