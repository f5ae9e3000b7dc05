/*
 * Shows a paged history of balance entries, with the title taken from the "name" extra. The "type"
 * extra picks the source: "0" selects the task-balance log and anything else the coin log. A
 * TwinklingRefreshLayout drives loading: pull-to-refresh resets page to 1 and load-more increments
 * it. Each fetch callback reads page to decide whether to replace or append to list and which
 * indicator to stop. initData starts a refresh at once, so the first page loads when the screen
 * opens. Both fetch methods share the same page counter and list and handle results the same way.
 */
package com.calderix.svideo.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aaron.baselib.client.BaseResponse
import com.aaron.baselib.imp.BaseCallback
import com.aaron.baselib.tools.EasyToast
import com.calderix.svideo.R
import com.calderix.svideo.adapter.CoinLogAdapter
import com.calderix.svideo.base.BaseAppActivity
import com.calderix.svideo.bean.BalanceBean
import com.calderix.svideo.manager.ActivityStackManager
import com.calderix.svideo.manager.model.MainModel
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import java.util.ArrayList

class BalanceDetailsActivity : BaseAppActivity() {
    private lateinit var mCoinLogAdapter: CoinLogAdapter
    /**
     * 1-based number of the last requested page. It is raised before a load-more request and
     * stepped back when that request fails or returns nothing.
     */
    var page: Int = 1
    /**
     * Holds every page loaded so far; it is cleared only when a page-1 response succeeds.
     */
    val list: MutableList<BalanceBean> = ArrayList()
    val mMainModel = MainModel()

    override fun initView(): Int {
        return R.layout.activity_balance_details
    }

    override fun bindEvent(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("name")
        findViewById<ImageView>(R.id.ivReturn).setOnClickListener { 
            ActivityStackManager.getInstances().finish()
        }
        mCoinLogAdapter = CoinLogAdapter(mContext, java.util.ArrayList(), R.layout.adapter_balance)
        // The adapter starts empty and is filled only by the fetch callbacks.
        findViewById<RecyclerView>(R.id.rbMessage).adapter = mCoinLogAdapter
        findViewById<RecyclerView>(R.id.rbMessage).itemAnimator?.changeDuration = 0
    }

    override fun initData() {
        refreshStyle(findViewById<TwinklingRefreshLayout>(R.id.refreshView), mContext, true ,true)
        findViewById<TwinklingRefreshLayout>(R.id.refreshView).setFloatRefresh(true)
        findViewById<TwinklingRefreshLayout>(R.id.refreshView).setOnRefreshListener(RefreshListener())
        // Triggers onRefresh, which loads page 1 right away.
        findViewById<TwinklingRefreshLayout>(R.id.refreshView).startRefresh()
    }

    /**
     * An inner class, so it can change page and read the activity's intent.
     */
    inner class RefreshListener : RefreshListenerAdapter() {
        override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
            super.onLoadMore(refreshLayout)
            // For example, after pages 1 and 2 have loaded, page becomes 3 before the request is
            // sent.
            page += 1
            // A missing "type" extra fails this check too and loads the coin log.
            if (intent.getStringExtra("type") == "0") {
                getTaskBalanceLog()
            }else {
                getCoinLog()
            }
        }

        override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
            super.onRefresh(refreshLayout)
            // Resetting to 1 makes the callback clear the list and replace it rather than append.
            page = 1
            if (intent.getStringExtra("type") == "0") {
                getTaskBalanceLog()
            }else {
                getCoinLog()
            }
        }

    }

    fun getCoinLog() {
        mMainModel.getCoinLog(page, object : BaseCallback<BaseResponse<List<BalanceBean>>> {
            override fun onSuccess(result: BaseResponse<List<BalanceBean>>) {
                // page is read when the response arrives, not when the request was made.
                if (page == 1){
                    list.clear()
                    findViewById<TwinklingRefreshLayout>(R.id.refreshView)?.finishRefreshing()
                    result.data?.let {
                        if (it.size > 0) {
                            for (bean in it) {
                                list.add(bean)
                            }
                        }
                    }
                    // Runs even when data is null or empty, so the screen then shows an empty
                    // list.
                    mCoinLogAdapter.updateData(list)
                }else{
                    findViewById<TwinklingRefreshLayout>(R.id.refreshView)?.finishLoadmore()
                    result.data?.let {
                        if (it.size > 0) {
                            for (bean in it) {
                                list.add(bean)
                            }
                            mCoinLogAdapter.updateData(list)
                            // Returning here skips the step-back and the toast below.
                            return
                        }
                    }
                    // Nothing more to load: step back so the next load-more retries this page
                    page -= 1
                    // A later page that comes back empty shows the server's message.
                    EasyToast.DEFAULT.show(result.message)
                }

            }

            override fun onError(message: String) {
                EasyToast.DEFAULT.show(message)
                if (page == 1) {
                    findViewById<TwinklingRefreshLayout>(R.id.refreshView)?.finishRefreshing()
                }else{
                    findViewById<TwinklingRefreshLayout>(R.id.refreshView)?.finishLoadmore()
                    // A failed request for page 3 sets page back to 2, so the next load-more asks
                    // for page 3 again.
                    page -= 1
                }
            }

        })
    }

    /**
     * Same page and list handling as getCoinLog, but reads the task-balance log from MainModel.
     */
    fun getTaskBalanceLog() {
        mMainModel.getTaskBalanceLog( page, object : BaseCallback<BaseResponse<List<BalanceBean>>> {
            override fun onSuccess(result: BaseResponse<List<BalanceBean>>) {
                if (page == 1) {
                    list.clear()
                    findViewById<TwinklingRefreshLayout>(R.id.refreshView)?.finishRefreshing()
                    result.data?.let {
                        if (it.size > 0) {
                            for (bean in it) {
                                list.add(bean)
                            }
                        }
                    }
                    mCoinLogAdapter.updateData(list)
                } else {
                    findViewById<TwinklingRefreshLayout>(R.id.refreshView)?.finishLoadmore()
                    result.data?.let {
                        if (it.size > 0) {
                            for (bean in it) {
                                list.add(bean)
                            }
                            // Appended rows are pushed to the adapter only when the page actually
                            // returned entries.
                            mCoinLogAdapter.updateData(list)
                            return
                        }
                    }
                    // An empty or missing later page keeps the counter on the last page that had
                    // entries.
                    page -= 1
                    EasyToast.DEFAULT.show(result.message)
                }
            }
            override fun onError(message: String) {
                EasyToast.DEFAULT.show(message)
                // On failure the rows already shown stay untouched; only the matching indicator is
                // stopped.
                if (page == 1) {
                    findViewById<TwinklingRefreshLayout>(R.id.refreshView)?.finishRefreshing()
                } else {
                    findViewById<TwinklingRefreshLayout>(R.id.refreshView)?.finishLoadmore()
                    page -= 1
                }
            }

        })
    }

}
