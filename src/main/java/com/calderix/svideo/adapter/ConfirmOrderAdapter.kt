/*
 * Fills each confirm-order row from a cart entry: a center-cropped cover image, the goods name,
 * the quantity and the price. A BtnClickListener can be stored through setOnItemBtnClickListener.
 */
package com.calderix.svideo.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.aaron.baselib.imageloader.ILFactory
import com.calderix.svideo.R
import com.calderix.svideo.base.MJBaseAdapter
import com.calderix.svideo.base.MJBaseViewHolder
import com.calderix.svideo.bean.CartListBean

class ConfirmOrderAdapter(context: Context, resources: List<CartListBean>, layoutId: Int) :
    MJBaseAdapter<CartListBean>(context, resources, layoutId) {

    private var mItemClickListener: BtnClickListener? = null

    override fun convert(mContext: Context, holder: MJBaseViewHolder, t: CartListBean, position: Int) {
        ILFactory.getLoader().loadNet(
            holder.getView(R.id.ivPic),
            t.goods_cover_img,
            ILFactory.getOption().scaleType(ImageView.ScaleType.CENTER_CROP)
        )

        holder.setText(R.id.tvTitle, t.goods_name ?: "")
            .setText(R.id.tvGuide,"")
            .setText(R.id.tvNum, "x${t.goods_num}")
            .setText(R.id.tvPrice, "¥${t.price}")
    }

    interface BtnClickListener {
        fun onItemClick(v: View?, position: Int)
    }

    fun setOnItemBtnClickListener(listener: BtnClickListener) {
        this.mItemClickListener = listener
    }

}
