/*
 * Shows one order that arrives whole as a serialized OrderBean under the "data" extra, so nothing
 * is requested from the network. It displays the order's goods list, delivery address, total,
 * order number, order time and courier number. bindEvent creates the goods adapter and its click
 * handler, and initData fills that adapter. Because initData reads the lateinit adapter, bindEvent
 * must already have run.
 */
package com.calderix.svideo.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.calderix.svideo.R
import com.calderix.svideo.adapter.OrderItemAdapter
import com.calderix.svideo.base.BaseAppActivity
import com.calderix.svideo.base.MJBaseAdapter
import com.calderix.svideo.bean.OrderBean
import com.calderix.svideo.manager.ActivityStackManager

class OrderDetailsActivity : BaseAppActivity() {
    private lateinit var mOrderItemAdapter: OrderItemAdapter
    override fun bindEvent(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).setText("订单详情")
        findViewById<ImageView>(R.id.ivReturn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ActivityStackManager.instances.finish()
            }
        })
        mOrderItemAdapter = OrderItemAdapter(mContext, ArrayList(), R.layout.adapter_order_item)
        // Tapping a goods row opens GoodsDetailsActivity, passing that row's goods_id under the
        // key "id".
        mOrderItemAdapter.setOnItemClickListener(object : MJBaseAdapter.MJItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val bundle = Bundle()
                val bean = mOrderItemAdapter.getItem(position)
                bundle.putString("id", bean.goods_id)
                openActivity(GoodsDetailsActivity::class.java, bundle)
            }
        })
        //设置adapter
        findViewById<RecyclerView>(R.id.rvGoods)!!.setAdapter(mOrderItemAdapter)
        //解除刷新抖动
        findViewById<RecyclerView>(R.id.rvGoods)!!.getItemAnimator()
            ?.setChangeDuration(0)
    }

    override fun initData() {
        val bean = intent.getSerializableExtra("data") as OrderBean
        mOrderItemAdapter.updateData(bean.goods as MutableList<OrderBean.GoodsBean>)
        findViewById<TextView>(R.id.tvName).setText(bean.address?.consignee ?: "")
        findViewById<TextView>(R.id.tvPhone).setText(bean.address?.phone ?: "")
        // The address parts are joined with no separators, and each null part becomes empty. For
        // example, province "A", a null city, district "C" and address "D" give "ACD".
        findViewById<TextView>(R.id.tvAddress).setText(
            StringBuilder().append(bean.address?.province ?: "")
                .append(bean.address?.city ?: "")
                .append(bean.address?.district ?: "")
                .append(bean.address?.address ?: "").toString()
        )
        findViewById<TextView>(R.id.tvPrice).setText("￥" + bean.money)
        findViewById<TextView>(R.id.tvOrderNo).setText("订单编号：" + bean.orderid)
        findViewById<TextView>(R.id.tvOrderTime).setText("下单时间：" + bean.time)
        // A null or empty courier number clears the field, so the label is never shown with
        // nothing after it.
        if (TextUtils.isEmpty(bean.courier_number)) {
            findViewById<TextView>(R.id.tvOrderNum).setText("")
        } else {
            findViewById<TextView>(R.id.tvOrderNum).setText("快递单号：" + bean.courier_number)
        }
    }

    override fun initView(): Int {
        return R.layout.activity_order_details
    }
}
