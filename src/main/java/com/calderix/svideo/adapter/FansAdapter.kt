/*
 * Fills each fan row with the avatar and nickname, and shows either a follow button or a
 * cancel-follow button depending on is_follow. The buttons report the row position to the listener
 * set through setOnItemBtnClickListener.
 */
package com.calderix.svideo.adapter

import android.content.Context
import android.view.View

import com.aaron.baselib.imageloader.ILFactory
import com.calderix.svideo.R
import com.calderix.svideo.base.MJBaseAdapter
import com.calderix.svideo.base.MJBaseViewHolder
import com.calderix.svideo.bean.UserBean

class FansAdapter(context: Context, resources: List<UserBean>, layoutId: Int) :
    MJBaseAdapter<UserBean>(context, resources, layoutId) {

    private var mItemClickListener: BtnClickListener? = null

    override fun convert(mContext: Context, holder: MJBaseViewHolder, t: UserBean, position: Int) {
        ILFactory.getLoader().loadNet(holder.getView(R.id.ivImg), t.headimg, ILFactory.getOption())
        holder.setText(R.id.tvName, t?.nickname ?: "")
            .setOnClickListener(R.id.tvFollow, View.OnClickListener { mItemClickListener?.onFollowClick(it,position) })
            .setOnClickListener(R.id.tvCancleFollow, View.OnClickListener { mItemClickListener?.onCancelFollowClick(it,position) })
        // Only 0 counts as not followed; any other value, such as 1, shows cancel-follow instead.
        if (t.is_follow == 0){
            // Both visibilities are set in each branch, so a reused row never shows both buttons.
            holder.setVisible(R.id.tvFollow,true)
                .setVisible(R.id.tvCancleFollow,false)
        }else{
            holder.setVisible(R.id.tvFollow,false)
                .setVisible(R.id.tvCancleFollow,true)
        }
    }

    interface BtnClickListener {
        fun onFollowClick(v: View, position: Int)
        fun onCancelFollowClick(v: View, position: Int)
    }

    fun setOnItemBtnClickListener(listener: BtnClickListener) {
        this.mItemClickListener = listener
    }

}
