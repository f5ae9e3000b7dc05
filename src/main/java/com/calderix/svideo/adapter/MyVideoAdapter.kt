/*
 * Binds the user's videos, one row each, showing the cover image and the praise count. A null
 * praise_num shows as empty text.
 */
package com.calderix.svideo.adapter

import android.content.Context
import android.view.View

import com.aaron.baselib.imageloader.ILFactory
import com.calderix.svideo.R
import com.calderix.svideo.base.MJBaseAdapter
import com.calderix.svideo.base.MJBaseViewHolder
import com.calderix.svideo.bean.MyVideoBean

class MyVideoAdapter(context: Context, resources: List<MyVideoBean.VideoBean>, layout : Int) : MJBaseAdapter<MyVideoBean.VideoBean>(context, resources, layout) {

    private var mItemClickListener: BtnClickListener? = null

    override fun convert(mContext: Context, holder: MJBaseViewHolder, t: MyVideoBean.VideoBean, position: Int) {
        // This uses the loader's default option, with no explicit scale type, unlike the cart and
        // image rows.
        ILFactory.getLoader().loadNet(holder.getView(R.id.imgHeader), t.cover_img, ILFactory.getOption())
        holder.setText(R.id.tvNum, t.praise_num?:"")

    }


    fun setOnItemBtnClickListener(listener: BtnClickListener) {
        mItemClickListener = listener
    }

    interface BtnClickListener {
        fun onItemClick(v : View, position: Int)
    }
}
