/*
 * Binds each goods item of an order into a list row by loading its cover image from the network
 * and writing the title, quantity and price as text. A click listener can be stored through the
 * setter.
 */
package com.calderix.svideo.adapter

import android.content.Context
import android.view.View
import com.aaron.baselib.imageloader.ILFactory
import com.calderix.svideo.R
import com.calderix.svideo.base.MJBaseAdapter
import com.calderix.svideo.base.MJBaseViewHolder
import com.calderix.svideo.bean.OrderBean

class OrderItemAdapter(context: Context, resources: MutableList<OrderBean.GoodsBean>, layout: Int) : MJBaseAdapter<OrderBean.GoodsBean>(context, resources, layout) {

    override fun convert(mContext: Context, holder: MJBaseViewHolder, t: OrderBean.GoodsBean, position: Int) {
        ILFactory.getLoader().loadNet(holder.getView(R.id.ivPic), t.cover_img, ILFactory.getOption())
        // A null name shows as an empty title and the guide line is always cleared; a goods_num of
        // 3 shows as "x3", and the price gets a "¥" prefix.
        holder.setText(R.id.tvTitle, t.name ?: "")
                .setText(R.id.tvGuide, "")
                .setText(R.id.tvNum, "x" + t.goods_num)
                .setText(R.id.tvPrice, "¥" + t.goods_price)
    }

    private var mItemClickListener: BtnClickListener? = null


    interface BtnClickListener {
        fun onItemClick(view: View?, position: Int)
    }

    fun setOnItemBtnClickListener(listener: BtnClickListener) {
        mItemClickListener = listener
    }
}
