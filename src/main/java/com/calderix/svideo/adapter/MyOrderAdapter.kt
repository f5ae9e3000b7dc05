/*
 * Binds order rows. The status string picks the label and the role of the two buttons, tvDetails
 * and tvFh, and each button calls one BtnClickListener method with the row position. Every bind
 * also builds a new OrderItemAdapter for the order's goods and attaches it to the row's nested
 * RecyclerView. A tap on any goods item is reported as onItemClick for the whole order. The
 * listener decides what cancel, pay, confirm and details do; this adapter only maps a status to
 * its buttons.
 */
package com.calderix.svideo.adapter

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.calderix.svideo.R
import com.calderix.svideo.base.MJBaseAdapter
import com.calderix.svideo.base.MJBaseViewHolder
import com.calderix.svideo.bean.OrderBean

class MyOrderAdapter(context: Context, resources: List<OrderBean>, layout : Int) : MJBaseAdapter<OrderBean>(context, resources, layout) {

    private var mItemClickListener: BtnClickListener? = null // item的监听
    /**
     * This is overwritten on every bind, so it refers only to the nested adapter of the row bound
     * last.
     */
    private lateinit var mOrderItemAdapter: OrderItemAdapter

    override fun convert(mContext: Context, holder: MJBaseViewHolder, t: OrderBean, position: Int) {
        holder.setText(R.id.tvTime, t.time?:"")
                .setText(R.id.tvPrice, "￥"+(t.money?:""))
        // Status "0" shows cancel and pay. "1" shows cancel and details. "2" shows only confirm.
        // "3" and "4" show only details.
        when (t.status){
            "0"->{ // 待付款
                holder.setText(R.id.tvType, "待付款")
                    .setVisible(R.id.tvDetails, true)
                    .setVisible(R.id.tvFh, true)
                    .setText(R.id.tvDetails, "取消订单")
                    .setText(R.id.tvFh, "立即支付")
                holder.setOnClickListener(R.id.tvDetails, View.OnClickListener {
                    mItemClickListener?.onItemClickCancel(it,position)
                }).setOnClickListener(R.id.tvFh, View.OnClickListener {
                    mItemClickListener?.onItemClickPay(it,position)
                })

            }
            "1"->{ // 待发货
                holder.setText(R.id.tvType, "待发货")
                    .setVisible(R.id.tvDetails, true)
                    .setVisible(R.id.tvFh, true)
                    .setText(R.id.tvDetails, "取消订单")
                    .setText(R.id.tvFh, "查看详情")
                // "查看详情" opens the details; a reused row must not keep another row's handler.
                holder.setOnClickListener(R.id.tvDetails, View.OnClickListener {
                    mItemClickListener?.onItemClickCancel(it,position)
                })
                holder.setOnClickListener(R.id.tvFh, View.OnClickListener { mItemClickListener?.onItemClick(it,position) })

            }
            "2"->{ // 待收货
                holder.setText(R.id.tvType, "待收货")
                    .setVisible(R.id.tvDetails, false)
                    .setVisible(R.id.tvFh, true)
                    .setText(R.id.tvFh, "确认收货")
                holder.setOnClickListener(R.id.tvFh, View.OnClickListener {
                    mItemClickListener?.onItemClickConfirm(it,position)
                })
            }
            "3"->{ // 已完成
                holder.setText(R.id.tvType, "已完成")
                    .setVisible(R.id.tvDetails, false)
                    .setVisible(R.id.tvFh, true)
                    .setText(R.id.tvFh, "查看详情")
                    .setOnClickListener(R.id.tvFh, View.OnClickListener { mItemClickListener?.onItemClick(it,position) })

            }
            "4"->{ // 已取消
                holder.setText(R.id.tvType, "已取消")
                    .setVisible(R.id.tvDetails, false)
                    .setVisible(R.id.tvFh, true)
                    .setText(R.id.tvFh, "查看详情")
                    .setOnClickListener(R.id.tvFh, View.OnClickListener { mItemClickListener?.onItemClick(it,position) })
            }
            else->{
                // Any other status, null included, shows 未知, hides both buttons and binds no new
                // listeners.
                holder.setText(R.id.tvType, "未知")
                holder.setVisible(R.id.tvDetails, false)
                holder.setVisible(R.id.tvFh, false)
            }
        }
        //订单详情
        mOrderItemAdapter = OrderItemAdapter(mContext, ArrayList(), R.layout.adapter_order_item)
        mOrderItemAdapter.setOnItemClickListener(object :MJBaseAdapter.MJItemClickListener{
            override fun onItemClick(view: View, positions: Int) {
                // This passes the outer order's position, not the goods item's positions, so the
                // listener learns which order was tapped.
                mItemClickListener?.onItemClick(view,position)
            }
        })
        val mRvList = holder.getView(R.id.recycler_view) as RecyclerView // 列表
        mRvList.adapter = mOrderItemAdapter
        val animator = mRvList.itemAnimator
        if (animator != null){
            // A zero change duration makes updates to items in the nested list take effect without
            // the animator's change animation.
            animator.changeDuration = 0
        }

        // Each order's own goods fill the freshly made nested adapter, so the nested list shows
        // only this order's items.
        mOrderItemAdapter.updateData(t.goods as MutableList<OrderBean.GoodsBean>)


    }


    fun setOnItemBtnClickListener(listener: BtnClickListener) {
        mItemClickListener = listener
    }

    interface BtnClickListener {
        fun onItemClick(v : View, position: Int)
        fun onItemClickCancel(v : View, position: Int)
        fun onItemClickPay(v : View, position: Int)
        fun onItemClickConfirm(v : View, position: Int)
    }

}
