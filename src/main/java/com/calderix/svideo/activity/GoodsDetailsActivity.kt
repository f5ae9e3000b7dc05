/*
 * Shows one product's details, fetched by the id intent extra, and lets the user pick a quantity.
 * From there the user can add that quantity to the cart or open ConfirmOrderActivity with a
 * one-item list. bindEvent wires the fixed controls and the empty image adapter. initData then
 * starts the details request, whose success callback fills the views and only then wires the buy
 * button. The shared num field feeds both the cart request and the order list.
 */
package com.calderix.svideo.activity

import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.aaron.baselib.client.BaseResponse
import com.aaron.baselib.imageloader.ILFactory
import com.aaron.baselib.imp.BaseCallback
import com.aaron.baselib.tools.EasyToast
import com.calderix.svideo.R
import com.calderix.svideo.adapter.ImageAdapter
import com.calderix.svideo.base.BaseAppActivity
import com.calderix.svideo.base.EventBean
import com.calderix.svideo.base.EventConstant
import com.calderix.svideo.bean.CartListBean
import com.calderix.svideo.bean.GoodsBean
import com.calderix.svideo.bean.NullBean
import com.calderix.svideo.manager.ActivityStackManager
import com.calderix.svideo.manager.model.MainModel

import org.greenrobot.eventbus.EventBus

/**
 * 使用：商品详情
 */
class GoodsDetailsActivity : BaseAppActivity() {
    /**
     * Serves both the details request and the add-to-cart request; each reports back through a
     * BaseCallback.
     */
    val mMainModel = MainModel()
    private lateinit var mImageAdapter: ImageAdapter
    /**
     * Quantity shown in tvNum. The minus handler keeps it at 1 or more, but nothing here caps it,
     * so it is not checked against the stock shown.
     */
    var num = 1
    override fun initView(): Int = R.layout.activity_goods_details

    override fun bindEvent(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text = "商品详情"
        findViewById<ImageView>(R.id.ivReturn).setOnClickListener {
            ActivityStackManager.getInstances().finish()
        }

        // The adapter starts empty and is filled once the details response arrives.
        mImageAdapter = ImageAdapter(mContext, ArrayList(), R.layout.adapter_image)
        findViewById<RecyclerView>(R.id.rvImage).adapter = mImageAdapter
        val animator = findViewById<RecyclerView>(R.id.rvImage).itemAnimator
        // A zero change duration makes refreshed images swap in without the change animation.
        if (animator != null) {
            animator.changeDuration = 0
        }

        findViewById<ImageView>(R.id.ivLess).setOnClickListener {
            // Minus never goes below 1: at 1 it stays 1, at 3 it becomes 2.
            if (num <= 1) {
                num = 1
            } else {
                num -= 1
            }
            findViewById<TextView>(R.id.tvNum).text = num.toString()
        }

        findViewById<ImageView>(R.id.ivPlus).setOnClickListener {
            num += 1
            findViewById<TextView>(R.id.tvNum).text = num.toString()
        }

        findViewById<LinearLayout>(R.id.llGoCart).setOnClickListener {
            // The refresh event is posted before this screen closes; the effect depends on its
            // subscribers.
            EventBus.getDefault().post(EventBean(EventConstant.RefreshStart, ""))
            ActivityStackManager.getInstances().finish()

        }
    }

    override fun initData() {
        // A missing id extra becomes an empty string, which is still sent in the request.
        getGoodsDetails(intent.getStringExtra("id") ?: "")
        // num is read when tvAdd is tapped, so the cart request sends the quantity currently
        // shown.
        findViewById<TextView>(R.id.tvAdd).setOnClickListener {
            //加入购物车
            getAddCart(intent.getStringExtra("id") ?: "",num.toString())
        }
    }

    /**
     * 商品详情
     */
    fun getGoodsDetails(goodsId: String) {
        mMainModel.getGoodsDetails(goodsId, object : BaseCallback<BaseResponse<GoodsBean>> {
            override fun onSuccess(result: BaseResponse<GoodsBean>) {
                // Each field is read null-safely, so a response without data still renders, with
                // the text templates showing null.
                ILFactory.getLoader().loadNet(findViewById(R.id.ivImage), result.data?.cover_img, ILFactory.getOption())
                findViewById<TextView>(R.id.tvGoodsName).text = result.data?.name
                findViewById<TextView>(R.id.tvStock).text = "剩余：${result.data?.num}"
                findViewById<TextView>(R.id.tvPrice).text = "￥${result.data?.price}"

                val img = result.data?.describe_img
                // describe_img holds comma-separated image links. The gallery is replaced only
                // when that value is non-empty; otherwise it stays as it was.
                if (!TextUtils.isEmpty(img)) {
                    mImageAdapter.updateData(img?.split(",") as MutableList<String>)
                }

                // The buy listener is attached only after a successful load, so it can use the
                // loaded name, price and cover. num is read at tap time.
                findViewById<TextView>(R.id.tvBuy).setOnClickListener {
                    val list = ArrayList<CartListBean>()
                    list.add(
                        CartListBean(
                            intent.getStringExtra("id"),
                            result.data?.name,
                            result.data?.price,
                            result.data?.cover_img,
                            num
                        )
                    )
                    val bundle = Bundle()
                    bundle.putSerializable("list",list)
                    bundle.putInt("type",0)
                    openActivity(ConfirmOrderActivity::class.java,bundle)
                }
            }

            // On failure only a toast appears, and the buy button stays unwired.
            override fun onError(message: String) {
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    /**
     *  加入购物车
     */
    fun getAddCart(goodsId: String, goodsNum: String) {
        // The indicator is dismissed in both callbacks, so it closes whether the request succeeds
        // or fails.
        showLoadingProgress("")
        mMainModel.getAddCart(goodsId, goodsNum, object : BaseCallback<BaseResponse<NullBean>> {
            override fun onSuccess(result: BaseResponse<NullBean>) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(result.message)
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }

}
