/*
 * Binds message rows from MessageBean: a network picture, title, content, time and an unread dot.
 * Null text fields become empty strings, so a recycled row never keeps another message's text.
 */
package com.calderix.svideo.adapter

import android.content.Context
import android.view.View

import com.aaron.baselib.imageloader.ILFactory
import com.calderix.svideo.R
import com.calderix.svideo.base.MJBaseAdapter
import com.calderix.svideo.base.MJBaseViewHolder
import com.calderix.svideo.bean.MessageBean

class MessageAdapter(context: Context, resources: List<MessageBean>, layout : Int) : MJBaseAdapter<MessageBean>(context, resources, layout) {

    private var mItemClickListener: BtnClickListener? = null

    override fun convert(mContext: Context, holder: MJBaseViewHolder, t: MessageBean, position: Int) {
        ILFactory.getLoader().loadNet(holder.getView(R.id.imgHeader), t.img, ILFactory.getOption())
        holder.setText(R.id.tvTitle, t.title?:"")
                .setText(R.id.tvDesc, t.content?:"")
                .setText(R.id.tvTime, t.time?:"")
        // Only an is_read of exactly "0" shows the dot. Any other value, null included, hides it.
        // Both branches set visibility, so a reused row does not keep a stale dot.
        if (t.is_read == "0"){
            holder.setVisible(R.id.ivPoint, true)
        }else{
            holder.setVisible(R.id.ivPoint, false)
        }

    }


    fun setOnItemBtnClickListener(listener: BtnClickListener) {
        mItemClickListener = listener
    }

    interface BtnClickListener {
        fun onItemClick(v : View, position: Int)
    }
}
