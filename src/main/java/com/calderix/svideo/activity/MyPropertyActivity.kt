/*
 * Shows the balance and frozen balance handed over by the launching intent, above a paged list of
 * balance log entries. The list supports pull-to-refresh and load-more. RefreshListener sets or
 * advances the shared page counter and calls getBalanceLog. Its callback either replaces the
 * shared list (page 1) or appends to it, gives the adapter the whole list, and ends the matching
 * refresh or load-more animation. The withdrawal button opens no screen. It only fetches user info
 * and shows its withdrawal message as a toast.
 */
package com.calderix.svideo.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.aaron.baselib.client.BaseResponse
import com.aaron.baselib.imp.BaseCallback
import com.aaron.baselib.tools.EasyToast
import com.calderix.svideo.R
import com.calderix.svideo.adapter.BalanceAdapter
import com.calderix.svideo.base.BaseAppActivity
import com.calderix.svideo.bean.BalanceBean
import com.calderix.svideo.bean.UserBean
import com.calderix.svideo.manager.ActivityStackManager
import com.calderix.svideo.manager.model.MainModel
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout

class MyPropertyActivity : BaseAppActivity() {
    private lateinit var mBalanceAdapter: BalanceAdapter
    /**
     * Current page number, starting at 1. onRefresh resets it to 1, onLoadMore raises it, and
     * getBalanceLog lowers it again after an empty or failed load-more. For example, at page 3 a
     * load-more asks for page 4, and an empty reply puts it back to 3.
     */
    var page = 1
    /**
     * Entries gathered across all loaded pages. It is cleared only when a page-1 reply succeeds,
     * and the adapter is always updated with this same list.
     */
    val list: MutableList<BalanceBean> = ArrayList()
    val mMainModel = MainModel()
    override fun bindEvent(savedInstanceState: Bundle?) {

        //设置头布局
        findViewById<TextView>(R.id.tvTitle).setText("我的资产")

        findViewById<ImageView>(R.id.ivReturn).setVisibility(View.VISIBLE)
        findViewById<ImageView>(R.id.ivReturn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ActivityStackManager.instances.finish()
            }
        })

        // The adapter starts with an empty list and gets its rows only through updateData in
        // getBalanceLog.
        mBalanceAdapter = BalanceAdapter(mContext, ArrayList<BalanceBean>(), R.layout.adapter_balance)
        //设置adapter
        findViewById<RecyclerView>(R.id.rbMessage)!!.setAdapter(mBalanceAdapter)
        //解除刷新抖动
        findViewById<RecyclerView>(R.id.rbMessage)!!.getItemAnimator()
            ?.setChangeDuration(0)

        findViewById<TextView>(R.id.tvWithdrawal)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                getUserInfo()
            }

        })
    }

    override fun initData() {
        // Both amounts are shown exactly as the strings passed in the intent; an absent extra
        // yields null.
        findViewById<TextView>(R.id.tvPrice)!!.setText(intent.getStringExtra("balance"))
        findViewById<TextView>(R.id.tvDjPrice)!!.setText(intent.getStringExtra("freezeBalance"))

        // 初始化上拉下拉
        refreshStyle(findViewById(R.id.refreshView), mContext, true, true)
        findViewById<TwinklingRefreshLayout>(R.id.refreshView).setFloatRefresh(true)
        // The listener is set before the refresh is started below, so that first refresh goes
        // through onRefresh and loads page 1.
        findViewById<TwinklingRefreshLayout>(R.id.refreshView).setOnRefreshListener(RefreshListener())
        // 触发刷新
        findViewById<TwinklingRefreshLayout>(R.id.refreshView).startRefresh()
    }

    fun getBalanceLog() {
        mMainModel.getBalanceLog(page, object : BaseCallback<BaseResponse<List<BalanceBean>>> {
            override fun onSuccess(result: BaseResponse<List<BalanceBean>>) {
                // On page 1 the list is rebuilt and the adapter is updated even when the reply is
                // empty, so old rows disappear. On a later page an empty reply keeps the existing
                // rows and shows the server message instead.
                if (page == 1) { // 首页
                    list.clear()
                    findViewById<TwinklingRefreshLayout>(R.id.refreshView)?.finishRefreshing() // 下拉刷新
                    if (result.getData() != null && result.getData()!!.size > 0) {
                        for (bean in result.getData()!!) { // 通过循环拿出每个集合的数据
                            list.add(bean)
                        }
                    }
                    mBalanceAdapter?.updateData(list)
                } else {
                    findViewById<TwinklingRefreshLayout>(R.id.refreshView)?.finishLoadmore() // 上拉加载更多
                    if (result.getData() != null && result.getData()!!.size > 0) {
                        for (bean in result.getData()!!) { // 通过循环拿出每个集合的数据
                            list.add(bean)
                        }
                        mBalanceAdapter?.updateData(list)
                    } else {
                        page--
                        EasyToast.DEFAULT.show(result.message)
                    }
                }
            }

            override fun onError(message: String) {
                EasyToast.DEFAULT.show(message)
                // A failed first-page load leaves the current rows in place and only stops the
                // pull-down animation.
                if (page == 1) {
                    findViewById<TwinklingRefreshLayout>(R.id.refreshView)?.finishRefreshing()
                } else {
                    page-- // a failed load-more asks for the same page next time
                    findViewById<TwinklingRefreshLayout>(R.id.refreshView)?.finishLoadmore()
                }
            }

        });
    }

    fun getUserInfo() {
        mMainModel.getUserInfo(object : BaseCallback<BaseResponse<UserBean>> {
            override fun onSuccess(result: BaseResponse<UserBean>) {
                // Only the withdrawal message from the user info is used; if data is null, the
                // toast gets null.
                EasyToast.DEFAULT.show(result.data?.tixian_msg)
            }

            override fun onError(message: String) {
                EasyToast.DEFAULT.show(message)
            }

        });
    }

    override fun initView(): Int {
        return R.layout.activity_my_proper
    }

    inner class RefreshListener : RefreshListenerAdapter() {
        override fun onLoadMore(refreshLayout: TwinklingRefreshLayout) {
            super.onLoadMore(refreshLayout)
            // The page number is advanced before the request; an empty reply or a failure rolls it
            // back.
            page++
            getBalanceLog()
        }

        override fun onRefresh(refreshLayout: TwinklingRefreshLayout) {
            super.onRefresh(refreshLayout)
            // Going back to page 1 makes the next successful reply clear the list instead of
            // appending to it.
            page = 1
            getBalanceLog()
        }
    }
}
