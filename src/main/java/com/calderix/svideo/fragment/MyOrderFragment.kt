/*
 * Shows a paged, pull-to-refresh list of orders for the id given in the fragment arguments, and
 * lets the user open, pay for, cancel or confirm an order. The refresh listener and visibility
 * changes set page and call getMyOrderList, which fills the shared list and hands all of it to the
 * adapter. Row buttons open dialogs, and a confirmed cancel or receipt goes to MainModel, then
 * reloads from page 1 on success. Alipay reports its result through a listener. The WeChat result
 * comes back later as an EventBus event, so the fragment stays registered from bindEvent until
 * onDestroy.
 */
package com.calderix.svideo.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.aaron.baselib.client.BaseResponse
import com.aaron.baselib.imp.BaseCallback
import com.aaron.baselib.tools.EasyToast
import com.calderix.svideo.R
import com.calderix.svideo.activity.OrderDetailsActivity
import com.calderix.svideo.adapter.MyOrderAdapter
import com.calderix.svideo.alipay.AliPayHelper
import com.calderix.svideo.base.BaseAppFragment
import com.calderix.svideo.base.EventBean
import com.calderix.svideo.base.EventConstant
import com.calderix.svideo.base.MJBaseAdapter
import com.calderix.svideo.bean.NullBean
import com.calderix.svideo.bean.OrderBean
import com.calderix.svideo.bean.PayBean
import com.calderix.svideo.dialog.MessageDialog
import com.calderix.svideo.dialog.PayDialog
import com.calderix.svideo.manager.model.MainModel
import com.calderix.svideo.wxapi.PayConfig
import com.calderix.svideo.wxapi.WxPayHelper
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import kotlinx.android.synthetic.main.fragment_order.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MyOrderFragment : BaseAppFragment() {

    /**
     * Set in bindEvent; any list or dialog callback that runs before bindEvent would throw because
     * this is lateinit.
     */
    private lateinit var mOrderAdapter: MyOrderAdapter

    companion object {
        /**
         * The id is stored under the key "id", which getMyOrderList reads back; a missing argument
         * makes the request use an empty string.
         */
        fun newInstance(id: String): MyOrderFragment {
            val fragment = MyOrderFragment()
            val bundle = Bundle()

            bundle.putString("id", id)

            fragment.arguments = bundle

            return fragment

        }
    }

    /**
     * One-based number of the last page requested. Load-more raises it before the request, an
     * empty or failed load-more lowers it again, and a refresh or becoming visible resets it to 1.
     */
    var page = 1
    /**
     * Holds every page loaded so far; page 1 clears it, and the whole list is passed to updateData
     * each time.
     */
    val list = mutableListOf<OrderBean>()
    val mMainModel = MainModel()
    /**
     * Both payment helpers are created only on first use, when the user pays through that channel.
     */
    private val mAliPayHelper by lazy { AliPayHelper() }
    private val mWxPayHelper by lazy { WxPayHelper(PayConfig.wxAppId) }

    override fun initView(): Int = R.layout.fragment_order

    override fun initData() {
        refreshStyle(refreshView, mContext, true, true)
        refreshView.setFloatRefresh(true)
        refreshView.setOnRefreshListener(RefreshListener())
        // Starting a refresh runs RefreshListener.onRefresh, which loads page 1.
        refreshView.startRefresh()
    }

    override fun bindEvent() {
        // Registering here lets WeChat payment results reach onEvent.
        EventBus.getDefault().register(this)
        // Starts empty; rows appear only after getMyOrderList calls updateData.
        mOrderAdapter = MyOrderAdapter(mContext, ArrayList(), R.layout.adapter_order)
        // A tap on a row and a tap on its details button both open the details screen, with the
        // order serialized under "data".
        mOrderAdapter.setOnItemClickListener(object : MJBaseAdapter.MJItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val bundle = Bundle()
                bundle.putSerializable("data", mOrderAdapter.getItem(position))
                openActivity(OrderDetailsActivity::class.java, bundle)
            }
        })
        mOrderAdapter.setOnItemBtnClickListener(object : MyOrderAdapter.BtnClickListener {
            override fun onItemClick(view: View, position: Int) {
                val bundle = Bundle()
                bundle.putSerializable("data", mOrderAdapter.getItem(position))
                openActivity(OrderDetailsActivity::class.java, bundle)
            }

            // payType 0 selects WeChat and any other value selects Alipay; a null orderid is sent
            // as an empty string.
            override fun onItemClickPay(view: View, position: Int) {
                PayDialog(mContext)
                    .setLabel("选择支付方式")
                    .setRightBtn("确定")
                    .setLeftBtn("取消")
                    .setEvent(object : PayDialog.Event {
                        override fun onTrue(payType: Int) {
                            if (payType == 0) {
                                getWechatPay(mOrderAdapter.getItem(position).orderid ?: "")
                            } else {
                                getAliPay(mOrderAdapter.getItem(position).orderid ?: "")
                            }

                        }
                    }).showView()
            }

            // On success the whole list is reloaded through startRefresh rather than the single
            // row being removed, so the position is not used to edit the list.
            override fun onItemClickCancel(view: View, position: Int) {
                MessageDialog(mContext)
                    .setLabel("温馨提示")
                    .setMessage("确定要取消吗？")
                    .setRightBtn("确定")
                    .setGravity(Gravity.CENTER)
                    .setLeftBtn("取消")
                    .setEvent(object : MessageDialog.Event {
                        override fun onTrue() {
                            getCancelOrder(mOrderAdapter.getItem(position).orderid ?: "", position)
                        }

                    })
                    .showView()
            }

            override fun onItemClickConfirm(view: View, position: Int) {
                MessageDialog(mContext)
                    .setLabel("温馨提示")
                    .setMessage("是否确认收货？")
                    .setRightBtn("确定")
                    .setGravity(Gravity.CENTER)
                    .setLeftBtn("取消")
                    .setEvent(object : MessageDialog.Event {
                        override fun onTrue() {
                            getConfirmOrder(mOrderAdapter.getItem(position).orderid ?: "", position)
                        }

                    })
                    .showView()
            }

        })
        rvOrder.adapter = mOrderAdapter
        // A zero change duration stops rows from fading when updateData rebinds them.
        rvOrder.itemAnimator?.changeDuration = 0
    }

    /**
     * Each time the page becomes visible, page 1 is requested again directly, without the refresh
     * spinner.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisibleToUser) {
            page = 1
            getMyOrderList()
        }
        super.setUserVisibleHint(isVisibleToUser)
    }

    fun getMyOrderList() {
        mMainModel.getMyOrderList(page, arguments?.getString("id") ?: "", object : BaseCallback<BaseResponse<List<OrderBean>>> {
            override fun onSuccess(result: BaseResponse<List<OrderBean>>) {
                // A page 1 result replaces the list. With null or empty data the list is left
                // empty, and the adapter is still updated so old rows disappear.
                if (page == 1) {
                    refreshView?.finishRefreshing()
                    list.clear()
                    if (result.data != null && result.data!!.isNotEmpty()) {
                        result.data!!.forEach {
                            list.add(it)
                        }
                    }
                    mOrderAdapter.updateData(list)
                } else {
                    refreshView?.finishLoadmore()
                    // Example: pages 1 and 2 are loaded, so load-more asks for 3. If page 3 comes
                    // back empty, page drops back to 2, the server message is shown and the list
                    // is unchanged, so the next load-more asks for page 3 again.
                    if (result.data != null && result.data!!.isNotEmpty()) {
                        result.data!!.forEach {
                            list.add(it)
                        }
                        mOrderAdapter.updateData(list)
                    } else {
                        page--
                        EasyToast.DEFAULT.show(result.message)
                    }
                }
            }

            // The spinner that matches the request is stopped, so a failed load leaves no refresh
            // or load-more indicator running.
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

    /**
     * Success does not show the server message; the refreshed list reflects the new state.
     */
    fun getCancelOrder(orderid: String, position: Int) {
        showLoadingProgress("正在删除")
        mMainModel.getCancelOrder(orderid, object : BaseCallback<BaseResponse<NullBean>> {
            override fun onSuccess(result: BaseResponse<NullBean>) {
                cancelLoadingProgress()
                refreshView.startRefresh()
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }

        })
    }

    /**
     * Works like getCancelOrder, including its loading text; only the model call differs.
     */
    fun getConfirmOrder(orderid: String, position: Int) {
        showLoadingProgress("正在删除")
        mMainModel.getConfirmOrder(orderid, object : BaseCallback<BaseResponse<NullBean>> {
            override fun onSuccess(result: BaseResponse<NullBean>) {
                cancelLoadingProgress()
                refreshView.startRefresh()
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }

        })
    }

    /**
     * The "goods" type and the order id produce a payment string, which is passed to the Alipay
     * SDK. If data is null, nothing happens after the progress is dismissed.
     */
    fun getAliPay(orderid: String) {
        mMainModel.getAliPay("goods", orderid, object : BaseCallback<BaseResponse<String>> {
            override fun onSuccess(result: BaseResponse<String>) {
                cancelLoadingProgress()
                result.data?.run {
                    aliPay(this)
                }
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }

        })
    }

    /**
     * Only success reloads the list, so the paid order's new state appears. Cancel and error just
     * show a toast.
     */
    fun aliPay(orderId: String) {
        mAliPayHelper.aliPay(orderId, mContext, object : AliPayHelper.PayListener {
            override fun onCancel() {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show("用户已取消支付")
            }

            override fun onSuccess() {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show("支付成功")
                refreshView.startRefresh()
            }

            override fun onError() {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show("支付失败")
            }

        })
    }

    /**
     * The server returns a PayBean with the parameters WeChat needs; null data ends the flow
     * silently.
     */
    fun getWechatPay(orderid: String) {
        mMainModel.getWechatPay("goods", orderid, object : BaseCallback<BaseResponse<PayBean>> {
            override fun onSuccess(result: BaseResponse<PayBean>) {
                cancelLoadingProgress()
                result.data?.run {
                    wxPay(this)
                }
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }

        })
    }

    /**
     * Only launches WeChat; the outcome arrives later as an EventBus event handled by onEvent.
     */
    fun wxPay(result: PayBean) {
        mWxPayHelper.wxPay(result)
    }

    // 微信支付结果：0 成功，-1 失败，-2 用户取消
    @Subscribe
    fun onEvent(bean: EventBean) {
        // Events of other types are ignored. A position outside 0, -1 and -2 also does nothing,
        // and only success reloads the list.
        if (bean.eventType == EventConstant.query_order_status_by_wx) {
            when (bean.position) {
                "0" -> {
                    cancelLoadingProgress()
                    EasyToast.DEFAULT.show("支付成功")
                    refreshView.startRefresh()
                }
                "-1" -> {
                    cancelLoadingProgress()
                    EasyToast.DEFAULT.show("支付失败")
                }
                "-2" -> {
                    cancelLoadingProgress()
                    EasyToast.DEFAULT.show("用户取消支付")
                }
            }
        }
    }

    inner class RefreshListener : RefreshListenerAdapter() {
        override fun onLoadMore(refreshLayout: TwinklingRefreshLayout) {
            super.onLoadMore(refreshLayout)
            // The page number is raised before the request. getMyOrderList lowers it again when
            // that page has no data or fails.
            page++
            getMyOrderList()
        }

        /**
         * Pull-to-refresh and startRefresh both land here, resetting paging before page 1 is
         * fetched.
         */
        override fun onRefresh(refreshLayout: TwinklingRefreshLayout) {
            super.onRefresh(refreshLayout)
            page = 1
            getMyOrderList()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering balances the register in bindEvent, so events stop reaching a destroyed
        // fragment.
        EventBus.getDefault().unregister(this)
    }
}
