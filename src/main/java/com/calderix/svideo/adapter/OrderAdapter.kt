/*
 * Binds order rows with a smaller set of statuses. tvDetails always opens the order through
 * onItemClick, and tvFh appears only for status "1", where it calls onItemClickFh. Each bind
 * builds a new OrderItemAdapter over the order's goods and reports a tap on any of them as a tap
 * on the order itself.
 */
package com.calderix.svideo.adapter

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.calderix.svideo.R
import com.calderix.svideo.base.MJBaseAdapter
import com.calderix.svideo.base.MJBaseViewHolder
import com.calderix.svideo.bean.OrderBean

class OrderAdapter(context: Context, resources: List<OrderBean>, layout : Int) : MJBaseAdapter<OrderBean>(context, resources, layout) {

    private var mItemClickListener: BtnClickListener? = null // item的监听
    /**
     * This is overwritten on every bind, so it refers only to the nested adapter of the row bound
     * last.
     */
    private lateinit var mOrderItemAdapter: OrderItemAdapter

    override fun convert(mContext: Context, holder: MJBaseViewHolder, t: OrderBean, position: Int) {
        // tvDetails gets its listener before the status switch, for every status, so a reused row
        // always gets this order's handler.
        holder.setText(R.id.tvTime, t.time?:"")
            .setText(R.id.tvPrice, "￥"+(t.money?:""))
            .setOnClickListener(R.id.tvDetails, View.OnClickListener {
                mItemClickListener?.onItemClick(it,position)
            })
        when (t.status){
            "1"->{ // 待发货
                holder.setText(R.id.tvType, "待发货")
                // Status "1" is the only branch that shows tvFh. Every other branch hides it, so a
                // reused row does not show a button bound to another order.
                holder.setVisible(R.id.tvFh, true)
                    .setOnClickListener(R.id.tvFh, View.OnClickListener {
                        mItemClickListener?.onItemClickFh(it,position)
                    })
            }
            "2"->{ // 待收货
                holder.setText(R.id.tvType, "待收货")
                holder.setVisible(R.id.tvFh, false)
            }
            "3"->{ // 已完成
                holder.setText(R.id.tvType, "已完成")
                holder.setVisible(R.id.tvFh, false)
            }
            else->{
                // An unknown or null status shows 未知. tvDetails stays bound and still opens the
                // order.
                holder.setText(R.id.tvType, "未知")
                holder.setVisible(R.id.tvFh, false)
            }
        }
        //订单详情
        mOrderItemAdapter = OrderItemAdapter(mContext, ArrayList(), R.layout.adapter_order_item)
        mOrderItemAdapter.setOnItemClickListener(object :MJBaseAdapter.MJItemClickListener{
            override fun onItemClick(view: View, positions: Int) {
                // This reports the outer order position rather than the goods item's positions.
                mItemClickListener?.onItemClick(view,position)
            }
        })
        val mRvList = holder.getView(R.id.recycler_view) as RecyclerView // 列表
        mRvList.adapter = mOrderItemAdapter
        val animator = mRvList.itemAnimator
        if (animator != null){
            animator.changeDuration = 0
        }

        // The order's own goods fill the new nested adapter, so each row's nested list shows only
        // that order's items.
        mOrderItemAdapter.updateData(t.goods as MutableList<OrderBean.GoodsBean>)


    }


    fun setOnItemBtnClickListener(listener: BtnClickListener) {
        mItemClickListener = listener
    }

    interface BtnClickListener {
        fun onItemClick(v : View, position: Int)
        fun onItemClickFh(v : View, position: Int)
    }
}
