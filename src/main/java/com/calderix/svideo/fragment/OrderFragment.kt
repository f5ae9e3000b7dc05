/*
 * Shows a paged, pull-to-refresh list of orders for the id passed in the fragment arguments.
 * Tapping a row or its button opens the order details, and the ship button opens the shipping
 * screen. bindEvent attaches the adapter and its click listeners to the RecyclerView, and initData
 * sets up the refresh layout and starts a refresh. RefreshListener resets or advances page, then
 * calls getCenterOrderList, which fetches one page from MainModel. On page 1 it replaces the
 * shared list, on later pages it appends, and the result goes to the adapter. Coming back from the
 * shipping screen with code 150 reloads the list from the start.
 */
package com.calderix.svideo.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.aaron.baselib.client.BaseResponse
import com.aaron.baselib.imp.BaseCallback
import com.aaron.baselib.tools.EasyToast
import com.calderix.svideo.R
import com.calderix.svideo.activity.OrderDetailsActivity
import com.calderix.svideo.activity.SendOutGoodsActivity
import com.calderix.svideo.adapter.OrderAdapter
import com.calderix.svideo.base.BaseAppFragment
import com.calderix.svideo.base.MJBaseAdapter
import com.calderix.svideo.bean.OrderBean
import com.calderix.svideo.manager.model.MainModel
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import kotlinx.android.synthetic.main.fragment_order.*

class OrderFragment : BaseAppFragment() {

    private lateinit var mOrderAdapter: OrderAdapter
    // The page number to request next, changed by refresh, load-more, visibility changes and the
    // reply callbacks.
    var page = 1
    // Holds every loaded order across pages and is cleared only by a page-1 reply; the adapter
    // gets this same list on each update.
    val list: MutableList<OrderBean> = mutableListOf()
    val mMainModel = MainModel()
    override fun bindEvent() {
        // The adapter starts empty, and rows arrive only through updateData in getCenterOrderList.
        mOrderAdapter = OrderAdapter(mContext,ArrayList(), R.layout.adapter_order)
        mOrderAdapter.setOnItemClickListener(object : MJBaseAdapter.MJItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                var bundle=Bundle()
                // Both click paths hand the whole OrderBean to the details screen under the key
                // "data", so OrderBean must be Serializable.
                bundle.putSerializable("data",mOrderAdapter.getItem(position))
                openActivity(OrderDetailsActivity::class.java,bundle)
            }
        })
        mOrderAdapter.setOnItemBtnClickListener(object :OrderAdapter.BtnClickListener{
            override fun onItemClick(view: View, position: Int) {
                var bundle=Bundle()
                bundle.putSerializable("data",mOrderAdapter.getItem(position))
                openActivity(OrderDetailsActivity::class.java,bundle)
            }

            override fun onItemClickFh(view: View, position: Int) {
                var bundle=Bundle()
                bundle.putString("id",mOrderAdapter.getItem(position).orderid)
                // 150 is the request code answered in onActivityResult
                openActivity(SendOutGoodsActivity::class.java,bundle,150)
            }

        })
        rvOrder.adapter = mOrderAdapter
        // A change duration of zero stops rows from fading when updateData rebinds them.
        rvOrder.itemAnimator?.changeDuration=0
    }

    override fun initData() {
        refreshStyle(refreshView, mContext, true, true)
        refreshView.setFloatRefresh(true)
        refreshView.setOnRefreshListener(RefreshListener())
        refreshView.startRefresh()
    }

    // Each time the fragment becomes visible it reloads from page 1, dropping any pages loaded
    // before.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if(isVisibleToUser){
            page =1
            getCenterOrderList()
        }
        super.setUserVisibleHint(isVisibleToUser)
    }
    fun getCenterOrderList(){
        // A missing "id" argument is sent as an empty string. The reply branch reads page when the
        // reply arrives, not when the request was sent.
        mMainModel.getCenterOrderList(page,arguments?.getString("id")?:"",object :BaseCallback<BaseResponse<List<OrderBean>>>{
            override fun onSuccess(result: BaseResponse<List<OrderBean>>) {
                // For example, a page-1 reply with 10 orders clears the list, adds 10 and shows
                // 10. A page-1 reply with no data shows an empty list.
                if (page == 1) {
                    list.clear()
                    refreshView?.finishRefreshing()
                    if (result.data != null && result.data!!.size > 0) {
                        for (orderBean in result.data!!) {
                            list.add(orderBean)
                        }
                    }
                    mOrderAdapter.updateData(list)
                } else {
                    refreshView?.finishLoadmore()
                    // For example, if a page-3 request returns no orders, page drops back to 2 and
                    // the server message is shown, so the next load-more asks for page 3 again.
                    if (result.data != null && result.data?.size!! > 0) {
                        for (orderBean in result.data!!) {
                            list.add(orderBean)
                        }
                        mOrderAdapter.updateData(list)
                    } else {
                        // nothing more to load, step back to the last loaded page
                        page--
                        EasyToast.DEFAULT.show(
                            result.message
                        )
                    }
                }
            }

            override fun onError(message: String) {
                EasyToast.DEFAULT.show(message)
                if (page == 1) {
                    refreshView?.finishRefreshing()
                } else {
                    page-- // a failed load-more asks for the same page next time
                    refreshView?.finishLoadmore()
                }
            }
        })
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result whose request code and result code are both 150 restarts the refresh,
        // which reloads from page 1 like the first load.
        if(resultCode==150 && requestCode==150){
            refreshView.startRefresh()
        }
    }
    inner class RefreshListener : RefreshListenerAdapter() {
        override fun onLoadMore(refreshLayout: TwinklingRefreshLayout) {
            super.onLoadMore(refreshLayout)
            // The page is advanced before the request, and an empty reply in onSuccess or a
            // failure in onError steps it back.
            page++
            getCenterOrderList()
        }

        override fun onRefresh(refreshLayout: TwinklingRefreshLayout) {
            super.onRefresh(refreshLayout)
            page = 1
            getCenterOrderList()
        }
    }

    override fun initView(): Int {
        return R.layout.fragment_order
    }
    companion object {
        /**
         * The id is kept in the arguments bundle so getCenterOrderList can read it under the key
         * "id".
         */
        fun newInstance(id: String): OrderFragment {
            val fragment = OrderFragment()
            val bundle = Bundle()
            bundle.putString("id", id)
            fragment.arguments = bundle
            return fragment
        }
    }
}
