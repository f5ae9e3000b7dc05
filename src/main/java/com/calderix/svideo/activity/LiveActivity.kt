/*
 * Shows a paged list of the user's liked or collected videos, chosen by the intent extra "id": "1"
 * loads likes, and any other value loads collections. A TwinklingRefreshLayout drives loading.
 * Pull-to-refresh resets `page` to 1, and load-more bumps it before the model request. The success
 * and error callbacks read `page` to tell the two cases apart, add results to the shared `list`,
 * push it to the adapter and close the matching indicator. Tapping a row opens VideoInfoActivity
 * for that video.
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
import com.calderix.svideo.adapter.MyVideoAdapter
import com.calderix.svideo.base.BaseAppActivity
import com.calderix.svideo.base.MJBaseAdapter
import com.calderix.svideo.bean.MyVideoBean
import com.calderix.svideo.manager.ActivityStackManager
import com.calderix.svideo.manager.model.MainModel
import com.calderix.svideo.video.VideoInfoActivity
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout

/*
我的点赞、我的收藏
 */
class LiveActivity : BaseAppActivity() {
    /**
     * Assigned in bindEvent; the fetch callbacks call updateData on it, so it must exist before
     * the first response arrives.
     */
    private lateinit var mMyVideoAdapter: MyVideoAdapter
    val mMainModel = MainModel()
    /**
     * One-based page counter shared by both fetch methods. A load-more that fails or comes back
     * empty steps it back, so the next load-more asks for the same page again: page 3 empty drops
     * back to 2, and the next swipe requests 3 once more.
     */
    var page = 1
    /**
     * All rows loaded so far across pages; the whole list is handed to the adapter after each
     * change.
     */
    val list: MutableList<MyVideoBean.VideoBean> = ArrayList()
    override fun initView(): Int {
        return R.layout.activity_live
    }

    override fun bindEvent(savedInstanceState: Bundle?) {
        // The caller supplies the header text in the "name" extra.
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("name")

        findViewById<ImageView>(R.id.ivReturn).setOnClickListener {
            ActivityStackManager.instances.finish()
        }
        mMyVideoAdapter = MyVideoAdapter(mContext, arrayListOf(), R.layout.adapter_my_video)
        mMyVideoAdapter.setOnItemClickListener(object : MJBaseAdapter.MJItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val bundle = Bundle()
                // Type 0 is passed alongside the video id of the tapped row.
                bundle.putString("id", mMyVideoAdapter.getItem(position).id)
                bundle.putInt("type", 0)
                openActivity(VideoInfoActivity::class.java, bundle)
            }
        })
        findViewById<RecyclerView>(R.id.dataView).adapter = mMyVideoAdapter
        // A zero change duration keeps rows from cross-fading when updateData refreshes them.
        findViewById<RecyclerView>(R.id.dataView).itemAnimator?.changeDuration = 0
    }

    override fun initData() {
        val refreshView = findViewById<TwinklingRefreshLayout>(R.id.refreshView)
        refreshStyle(refreshView, mContext, true, true)
        refreshView.setFloatRefresh(true)
        refreshView.setOnRefreshListener(RefreshListener())
        // Starting the refresh fires onRefresh, which performs the first page load.
        refreshView.startRefresh()
    }

    fun getMyPraise() {
        mMainModel.getMyPraise(page, object : BaseCallback<BaseResponse<List<MyVideoBean.VideoBean>>> {
            override fun onSuccess(result: BaseResponse<List<MyVideoBean.VideoBean>>) {
                // Page 1 replaces the contents. An empty or null result still reaches updateData,
                // so the screen shows an empty list rather than stale rows.
                if (page == 1) {
                    list.clear()
                    findViewById<TwinklingRefreshLayout>(R.id.refreshView)?.finishRefreshing()
                    if (null != result.data && result.data!!.isNotEmpty()) {
                        for (bean: MyVideoBean.VideoBean in result.data!!) {
                            list.add(bean)
                        }
                    }
                    mMyVideoAdapter.updateData(list)
                } else {
                    findViewById<TwinklingRefreshLayout>(R.id.refreshView)?.finishLoadmore()
                    if (null != result.data && result.data!!.isNotEmpty()) {
                        for (bean: MyVideoBean.VideoBean in result.data!!) {
                            list.add(bean)
                        }
                        mMyVideoAdapter.updateData(list)
                    } else {
                        // An empty later page undoes the increment from onLoadMore and shows the
                        // server's message.
                        page -= 1
                        EasyToast.DEFAULT.show(result.message)
                    }
                }
            }

            override fun onError(message: String) {
                EasyToast.DEFAULT.show(message)
                // Page 1 means the request came from a pull-to-refresh, so that indicator is the
                // one to close; a failed load-more undoes its increment.
                if (page == 1) {

                    findViewById<TwinklingRefreshLayout>(R.id.refreshView)?.finishRefreshing()
                } else {
                    findViewById<TwinklingRefreshLayout>(R.id.refreshView)?.finishLoadmore()
                    page -= 1
                }
            }
        })
    }


    /**
     * Same paging and list handling as getMyPraise, but it asks the model for collections.
     */
    fun getMyCollection() {
        mMainModel.getMyCollection(page, object : BaseCallback<BaseResponse<List<MyVideoBean.VideoBean>>> {
            override fun onSuccess(result: BaseResponse<List<MyVideoBean.VideoBean>>) {
                if (page == 1) {
                    list.clear()
                    findViewById<TwinklingRefreshLayout>(R.id.refreshView)?.finishRefreshing()

                    if (null != result.data && result.data!!.isNotEmpty()) {
                        for (bean: MyVideoBean.VideoBean in result.data!!) {
                            list.add(bean)
                        }
                    }
                    mMyVideoAdapter.updateData(list)
                } else {
                    findViewById<TwinklingRefreshLayout>(R.id.refreshView)?.finishLoadmore()

                    if (null != result.data && result.data!!.isNotEmpty()) {
                        for (bean: MyVideoBean.VideoBean in result.data!!) {
                            list.add(bean)
                        }
                        mMyVideoAdapter.updateData(list)
                    } else {
                        page -= 1
                        EasyToast.DEFAULT.show(result.message)
                    }
                }
            }

            override fun onError(message: String) {
                EasyToast.DEFAULT.show(message)
                // As in getMyPraise, page 1 closes the refresh indicator; otherwise it closes
                // load-more and rolls the page back.
                if (page == 1) {

                    findViewById<TwinklingRefreshLayout>(R.id.refreshView)?.finishRefreshing()
                } else {
                    findViewById<TwinklingRefreshLayout>(R.id.refreshView)?.finishLoadmore()
                    page -= 1
                }
            }
        })
    }

    /**
     * Connects the layout's gestures to the two fetch methods, choosing the endpoint from the
     * intent each time.
     */
    inner class RefreshListener : RefreshListenerAdapter() {


        override fun onLoadMore(refreshLayout: TwinklingRefreshLayout) {
            super.onLoadMore(refreshLayout)
            // The increment happens before the request, so the callbacks see the page that was
            // asked for.
            page++
            if (intent.getStringExtra("id") == "1") {
                getMyPraise()
            } else {
                getMyCollection()
            }
        }

        override fun onRefresh(refreshLayout: TwinklingRefreshLayout) {
            super.onRefresh(refreshLayout)
            // A refresh always restarts at page 1; the success callback then clears the list.
            page = 1
            if (intent.getStringExtra("id") == "1") {
                getMyPraise()
            } else {
                getMyCollection()
            }
        }
    }

}
