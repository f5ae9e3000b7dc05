/*
 * Fills each balance-log row with the operation name, the money amount and the creation time, and
 * shows an empty string for any null field. A BtnClickListener can be stored through
 * setOnItemBtnClickListener.
 */
package com.calderix.svideo.adapter

import android.content.Context
import android.view.View

import com.calderix.svideo.R
import com.calderix.svideo.base.MJBaseAdapter
import com.calderix.svideo.base.MJBaseViewHolder
import com.calderix.svideo.bean.BalanceBean

class BalanceAdapter(context: Context, resources: List<BalanceBean>, layoutId: Int) :
    MJBaseAdapter<BalanceBean>(context, resources, layoutId) {

    private var mItemClickListener: BtnClickListener? = null

    override fun convert(mContext: Context, holder: MJBaseViewHolder, t: BalanceBean, position: Int) {
        // These fields differ from the ones CoinLogAdapter reads from the same bean.
        holder.setText(R.id.tvName, t.operation ?: "")
            .setText(R.id.tvPrice, t.money ?: "")
            .setText(R.id.tvTime, t.create_time ?: "")
    }

    interface BtnClickListener {
        fun onItemClick(v: View?, position: Int)
    }

    fun setOnItemBtnClickListener(listener: BtnClickListener) {
        this.mItemClickListener = listener
    }

}
