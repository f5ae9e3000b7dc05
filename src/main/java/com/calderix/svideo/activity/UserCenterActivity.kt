/*
 * Shows one user's profile and a paged list of that user's videos, both keyed by the "id" intent
 * extra. bindEvent wires the back button and a video adapter whose taps open VideoInfoActivity.
 * initData sets up the refresh layout, starts a refresh and loads the profile. RefreshListener
 * moves the shared page counter and calls getUserVideoList, whose callbacks fill list, push it to
 * the adapter and end the matching refresh or load-more indicator.
 */
package com.calderix.svideo.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.aaron.baselib.client.BaseResponse
import com.aaron.baselib.imageloader.ILFactory
import com.aaron.baselib.imp.BaseCallback
import com.aaron.baselib.manager.SharedPreferencesManager
import com.aaron.baselib.tools.EasyToast
import com.calderix.svideo.R
import com.calderix.svideo.adapter.MyVideoAdapter
import com.calderix.svideo.base.BaseAppActivity
import com.calderix.svideo.base.MJBaseAdapter
import com.calderix.svideo.bean.MyVideoBean
import com.calderix.svideo.bean.UserBean
import com.calderix.svideo.manager.ActivityStackManager
import com.calderix.svideo.manager.model.MainModel
import com.calderix.svideo.video.VideoInfoActivity
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout

class UserCenterActivity : BaseAppActivity() {

    /**
     * Assigned in bindEvent; the list callbacks call updateData on it, so they must not run before
     * bindEvent has set it.
     */
    private lateinit var mMyVideoAdapter: MyVideoAdapter

    val mMainModel = MainModel()
    /**
     * One-based page of the video list: reset to 1 by a refresh, raised by a load-more and lowered
     * again when that load-more returns nothing or fails. For example, a failed request for page 3
     * puts page back to 2, so the next load-more asks for page 3 again.
     */
    var page = 1
    /**
     * Every video loaded so far across pages; the whole list is handed to the adapter after each
     * change.
     */
    val list = mutableListOf<MyVideoBean.VideoBean>()

    override fun initView(): Int {
        return R.layout.activity_user_center
    }

    override fun bindEvent(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.ivReturn).setOnClickListener {
            ActivityStackManager.instances.finish()
        }

        // Starts empty; rows arrive only through updateData from getUserVideoList.
        mMyVideoAdapter = MyVideoAdapter(mContext, mutableListOf(), R.layout.adapter_my_video)
        mMyVideoAdapter.setOnItemClickListener(object : MJBaseAdapter.MJItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val bundle= Bundle()
                // Sends the tapped video's id and a fixed type of 2 to VideoInfoActivity.
                bundle.putString("id",mMyVideoAdapter.getItem(position).id)
                bundle.putInt("type",2)
                openActivity(VideoInfoActivity::class.java,bundle)
            }
        })
        findViewById<RecyclerView>(R.id.dataView).adapter = mMyVideoAdapter
        // A change duration of zero turns off the change animation, so items rebound after
        // updateData are not cross-faded.
        findViewById<RecyclerView>(R.id.dataView).itemAnimator?.changeDuration = 0

    }

    override fun initData() {

        refreshStyle(findViewById(R.id.refreshView), mContext, true, true)
        findViewById<TwinklingRefreshLayout>(R.id.refreshView).setFloatRefresh(true)
        findViewById<TwinklingRefreshLayout>(R.id.refreshView).setOnRefreshListener(RefreshListener())
        // Starting the refresh is what loads the first page, through RefreshListener.onRefresh.
        findViewById<TwinklingRefreshLayout>(R.id.refreshView).startRefresh()


        val id = intent.getStringExtra("id")
        getUserDetails(id)

    }

    //获取用户详情
    fun getUserDetails(userId:String) {
        // Fills the profile header; each missing text field becomes an empty string and each
        // missing count becomes "0".
        mMainModel.getUserDetails(userId,
            object : BaseCallback<BaseResponse<UserBean>> {
                override fun onSuccess(result: BaseResponse<UserBean>) {
                    findViewById<TextView>(R.id.tvName).text = result.data?.nickname ?: ""
                    findViewById<TextView>(R.id.tvContent).text = result.data?.signature ?: ""
                    findViewById<TextView>(R.id.tFans).text = result.data?.fans_num ?: "0"
                    findViewById<TextView>(R.id.tAttention).text = result.data?.follow_num ?: "0"
                    findViewById<TextView>(R.id.tvLive).text = result.data?.praise_num ?: "0"
                    findViewById<TextView>(R.id.tvCollect).text = result.data?.collection_num ?: "0"
                    // An empty URL is passed when the user has no head image.
                    ILFactory.getLoader().loadNet(findViewById(R.id.ivHead), result.data?.headimg ?: "", ILFactory.getOption())

                }

                override fun onError(message: String) {
                    EasyToast.DEFAULT.show(message)
                }
            })
    }
    //用户视频列表
    fun getUserVideoList() {
        // The user id is read from the intent again on every call rather than stored.
        val id = intent.getStringExtra("id")
        mMainModel.getUserVideoList(page,id,
            object : BaseCallback<BaseResponse<MyVideoBean>> {
                override fun onSuccess(result: BaseResponse<MyVideoBean>) {
                    // Page 1 comes from a refresh, so the accumulated list is cleared and
                    // replaced, even by an empty page; later pages are appended to it.
                    if (page == 1){
                        list.clear()
                        findViewById<TwinklingRefreshLayout>(R.id.refreshView)?.finishRefreshing()

                        // The works count shows the server's total_num, not the number of items
                        // loaded.
                        findViewById<TextView>(R.id.tvZpNum).text = "作品  ${result.data?.total_num ?: ""}"

                        val newList = result.data?.list
                        if (newList != null && newList.size > 0) {
                            for (item in newList){
                                list.add(item)
                            }
                        }
                        // Runs even when the new page is empty, so a refresh that returns nothing
                        // clears the old rows.
                        mMyVideoAdapter.updateData(list)
                    }else{
                        findViewById<TwinklingRefreshLayout>(R.id.refreshView)?.finishLoadmore()
                        val newList = result.data?.list
                        if (newList != null && newList.size > 0) {
                            for (item in newList){
                                list.add(item)
                            }
                            mMyVideoAdapter.updateData(list)
                        }else{
                            // An empty later page undoes the increment from onLoadMore and shows
                            // the server's message. For example, an empty page 4 sets page back to
                            // 3.
                            page--
                            EasyToast.DEFAULT.show(result.message)
                        }
                    }
                }

                override fun onError(message: String) {
                    EasyToast.DEFAULT.show(message)
                    // Ends whichever indicator the current page started, so the layout does not
                    // stay stuck loading after a failure; a failed load-more undoes its increment.
                    if (page == 1){
                        findViewById<TwinklingRefreshLayout>(R.id.refreshView)?.finishRefreshing()
                    }else{
                        findViewById<TwinklingRefreshLayout>(R.id.refreshView)?.finishLoadmore()
                        page--
                    }
                }
            })
    }

    inner class RefreshListener : RefreshListenerAdapter() {
        override fun onLoadMore(refreshLayout: TwinklingRefreshLayout) {
            super.onLoadMore(refreshLayout)
            // The page is raised before the request because getUserVideoList reads it to choose
            // both the page to fetch and the append path.
            page++
            getUserVideoList()
        }

        override fun onRefresh(refreshLayout: TwinklingRefreshLayout) {
            super.onRefresh(refreshLayout)
            // Page 1 makes the callback clear the list and end the refresh indicator instead of
            // the load-more one.
            page = 1
            getUserVideoList()
        }
    }

}
