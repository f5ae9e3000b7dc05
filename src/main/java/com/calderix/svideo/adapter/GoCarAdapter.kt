/*
 * Binds shopping-cart rows. Each row shows a CartListBean's cover, name, count and price, and
 * sends its minus, plus and check-box taps to the single BtnClickListener the adapter holds. The
 * adapter never changes goods_num itself. The listener gets the row position and the count, and
 * decides what to do. Selection lives in each bean's checked flag, which both the check box and
 * setCheckedBatch write.
 */
package com.calderix.svideo.adapter

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView

import com.aaron.baselib.imageloader.ILFactory
import com.calderix.svideo.R
import com.calderix.svideo.base.MJBaseAdapter
import com.calderix.svideo.base.MJBaseViewHolder
import com.calderix.svideo.bean.CartListBean

class GoCarAdapter(context: Context, resources: List<CartListBean>, layout : Int) : MJBaseAdapter<CartListBean>(context, resources, layout) {

    private var mItemClickListener: BtnClickListener? = null

    override fun convert(mContext: Context, holder: MJBaseViewHolder, t: CartListBean, position: Int) {
        ILFactory.getLoader().loadNet(holder.getView(R.id.imgHeader), t.goods_cover_img, ILFactory.getOption().scaleType(ImageView.ScaleType.CENTER_CROP))
        // A null name or price becomes empty text, so a missing price shows only the ￥ sign.
        holder.setText(R.id.tvName, t.goods_name?:"")
                .setText(R.id.tvNum, t.goods_num.toString())
                .setText(R.id.tvPrice, "￥"+(t.price?:""))
                .setOnClickListener(R.id.ivLess, View.OnClickListener {
                    // position and goods_num are read when the row is bound, so the listener gets
                    // the count the row currently shows.
                    mItemClickListener?.onItemLessClick(it,position, t.goods_num)
                }).setOnClickListener(R.id.ivPush, View.OnClickListener {
                    mItemClickListener?.onItemPushClick(it,position, t.goods_num)
                })

        val cbSelect = holder.getView(R.id.cbSelect) as CheckBox
        cbSelect.setOnCheckedChangeListener(object :CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // Only the bean records the new state. The listener is told that something changed
                // and must read the flags from the list itself.
                t.checked = isChecked
                mItemClickListener?.onCheckChangeEvent()
            }
        })
        // Set after this row's listener, so a recycled box does not report to the row it showed before.
        cbSelect.isChecked = t.checked

    }


    fun setOnItemBtnClickListener(listener: BtnClickListener) {
        mItemClickListener = listener
    }

    interface BtnClickListener {
        fun onItemPushClick(v : View, position: Int, num : Int)
        fun onItemLessClick(v : View, position: Int, num : Int)
        fun onCheckChangeEvent()
    }

    /**
     * 批量选中/取消
     */
    fun setCheckedBatch(isChecked : Boolean){
        // Flags change on the beans first. notifyDataSetChanged then rebinds the rows, and setting
        // isChecked there can fire onCheckChangeEvent for each visible box whose state flips.
        for (bean in resource){
            bean.checked = isChecked
        }
        notifyDataSetChanged()
    }

}
