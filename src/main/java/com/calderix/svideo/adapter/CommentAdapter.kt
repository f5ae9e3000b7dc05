/*
 * Fills each comment row with the commenter's avatar, loaded through the ILFactory loader from
 * user.headimg, and with the nickname, time and content. A missing user or a null field gives
 * empty text instead of failing.
 */
package com.calderix.svideo.adapter

import android.content.Context
import android.view.View

import com.aaron.baselib.imageloader.ILFactory
import com.calderix.svideo.R
import com.calderix.svideo.base.MJBaseAdapter
import com.calderix.svideo.base.MJBaseViewHolder
import com.calderix.svideo.bean.CommentBean

class CommentAdapter(context: Context, resources: List<CommentBean>, layoutId: Int) :
    MJBaseAdapter<CommentBean>(context, resources, layoutId) {

    private var mItemClickListener: BtnClickListener? = null

    override fun convert(mContext: Context, holder: MJBaseViewHolder, t: CommentBean, position: Int) {
        // This uses the default loader options, without the center-crop used for cart images.
        ILFactory.getLoader().loadNet(holder.getView(R.id.ivImg), t.user?.headimg, ILFactory.getOption())
        holder.setText(R.id.tvCommentName, t?.user?.nickname ?: "")
            .setText(R.id.tvTime, t?.time ?: "")
            .setText(R.id.tvContent, t?.content ?: "")
    }

    interface BtnClickListener {
        fun onItemClick(v: View?, position: Int)
    }

    fun setOnItemBtnClickListener(listener: BtnClickListener) {
        this.mItemClickListener = listener
    }

}
