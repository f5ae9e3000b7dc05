/*
 * Shows a paged, pull-to-refresh list of messages and opens MessageActivity with the tapped item.
 * Pull-down, load-more and each re-show of the fragment set page and then call getNewsList, which
 * asks MainModel for that page. The callback reads page when the response arrives: page 1 replaces
 * the contents of the shared list, and any other page appends to it. Either way the whole list is
 * then passed to the adapter. mMessageAdapter is assigned in bindEvent, and it must exist before
 * any success response comes back.
 */
package com.calderix.svideo.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aaron.baselib.client.BaseResponse
import com.aaron.baselib.imp.BaseCallback
import com.aaron.baselib.tools.EasyToast
import com.calderix.svideo.R
import com.calderix.svideo.activity.MessageActivity
import com.calderix.svideo.adapter.MessageAdapter
import com.calderix.svideo.base.BaseAppFragment
import com.calderix.svideo.base.MJBaseAdapter
import com.calderix.svideo.bean.MessageBean
import com.calderix.svideo.manager.model.MainModel
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout

/**
 * 首页-消息
 */
class MessageFragment : BaseAppFragment() {
    /**
     * Used by onSuccess, so a response that arrives before bindEvent has run would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var mMessageAdapter: MessageAdapter
    /**
     * Holds the page last requested, and 1 marks a refresh. Two load-mores move it 1→2→3; if page
     * 3 fails or comes back empty it drops back to 2, so the next load-more asks for page 3 again.
     */
    var page = 1
    /**
     * The same list object accumulates every page and is only cleared by a successful page-1
     * response.
     */
    val list = mutableListOf<MessageBean>()
    val mMainModel = MainModel()

    override fun initView(): Int {
        return R.layout.fragment_message
    }

    override fun bindEvent() {
        view!!.findViewById<TextView>(R.id.tvTitle).text = "消息"
        // 消息列表
        view!!.findViewById<RecyclerView>(R.id.rbMessage).apply {
            mMessageAdapter = MessageAdapter(mContext!!, mutableListOf(), R.layout.adapter_message_home)
            mMessageAdapter.setOnItemClickListener(object :MJBaseAdapter.MJItemClickListener{
                override fun onItemClick(view: View, position: Int) {
                    openActivity(MessageActivity::class.java, Bundle().apply {
                        // The tapped MessageBean is passed to MessageActivity under the key
                        // "data".
                        putSerializable("data", mMessageAdapter.getItem(position))
                    })
                }
            })
            adapter = mMessageAdapter
            // A change duration of 0 turns off the fade that change animations play when
            // updateData refreshes rows.
            itemAnimator?.changeDuration = 0
        }
    }

    override fun initData() {
        // Styles the refresh layout before the listener is attached and the first refresh starts.
        refreshStyle(view!!.findViewById<TwinklingRefreshLayout>(R.id.refreshView),mContext!!,true,true)
        view!!.findViewById<TwinklingRefreshLayout>(R.id.refreshView).setFloatRefresh(true)
        view!!.findViewById<TwinklingRefreshLayout>(R.id.refreshView).setOnRefreshListener(RefreshListener())
        // The first show does not call onHiddenChanged, so the first page is loaded here.
        view!!.findViewById<TwinklingRefreshLayout>(R.id.refreshView).startRefresh()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // Reloads from the first page each time the fragment is shown.
            page = 1
            getNewsList()
        }
    }

    fun getNewsList() {
        mMainModel.getNewsList(page, object : BaseCallback<BaseResponse<List<MessageBean>>> {
            override fun onError(message: String) {
                EasyToast.DEFAULT.show(message)
                // A page value of 1 means the request came from a refresh, so the pull-down header
                // is stopped; any other value stops the load-more footer and undoes its increment.
                if (page == 1) {
                    view?.findViewById<TwinklingRefreshLayout>(R.id.refreshView)?.finishRefreshing()
                } else {
                    view?.findViewById<TwinklingRefreshLayout>(R.id.refreshView)?.finishLoadmore()
                    page--
                }
            }

            override fun onSuccess(result: BaseResponse<List<MessageBean>>) {
                if (page == 1) {
                    // The list is cleared even when the response holds no items, so an empty first
                    // page shows an empty list.
                    list.clear()
                    view?.findViewById<TwinklingRefreshLayout>(R.id.refreshView)?.finishRefreshing()
                    if (result.data != null && result.data.size>0) {
                        for (message in result.data) {
                            list.add(message)
                        }
                    }
                    mMessageAdapter.updateData(list)
                } else {
                    view?.findViewById<TwinklingRefreshLayout>(R.id.refreshView)?.finishLoadmore()
                    if (result.data != null && result.data.size > 0) {
                        for (message in result.data) {
                            list.add(message)
                        }
                        mMessageAdapter.updateData(list)
                    } else {
                        // Returns page to the last page that loaded and shows the server's message
                        // in place of new rows.
                        page--
                        EasyToast.DEFAULT.show(result.message)
                    }
                }
            }
        })
    }

    inner class RefreshListener : RefreshListenerAdapter() {
        override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
            super.onLoadMore(refreshLayout)
            // The page is raised before the request is sent, and the callback lowers it again on
            // failure or an empty result.
            page += 1
            getNewsList()
        }

        override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
            super.onRefresh(refreshLayout)
            page = 1
            getNewsList()
        }
    }

}
