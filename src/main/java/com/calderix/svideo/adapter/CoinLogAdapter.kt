/*
 * Fills each coin-log row from a BalanceBean, using operation_type, coin and time instead of the
 * balance fields. Any null field is shown as empty text.
 */
package com.calderix.svideo.adapter

import android.content.Context
import android.view.View

import com.calderix.svideo.R
import com.calderix.svideo.base.MJBaseAdapter
import com.calderix.svideo.base.MJBaseViewHolder
import com.calderix.svideo.bean.BalanceBean

//金币
class CoinLogAdapter(context: Context, resources: List<BalanceBean>, layoutId: Int) :
    MJBaseAdapter<BalanceBean>(context, resources, layoutId) {

    private var mItemClickListener: BtnClickListener? = null

    override fun convert(mContext: Context, holder: MJBaseViewHolder, t: BalanceBean, position: Int) {
        // The coin value is shown in the same tvPrice view that BalanceAdapter uses for money.
        holder.setText(R.id.tvName, t.operation_type ?: "")
            .setText(R.id.tvPrice, t.coin ?: "")
            .setText(R.id.tvTime, t.time ?: "")
    }

    interface BtnClickListener {
        fun onItemClick(v: View?, position: Int)
    }

    fun setOnItemBtnClickListener(listener: BtnClickListener) {
        this.mItemClickListener = listener
    }

}
