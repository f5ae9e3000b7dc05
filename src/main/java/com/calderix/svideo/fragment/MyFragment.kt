/*
 * Shows the signed-in user's profile and a paged list of their videos, and links to the related
 * screens. bindEvent wires the adapter and click targets, initData starts the first refresh, and
 * profile data is reloaded on every resume and whenever the fragment is shown again. The paging
 * state (page and list) is shared between RefreshListener, which moves the page, and
 * getMyVideoList, whose callbacks fill the list, stop the matching spinner and undo the page
 * change when nothing new arrives.
 */
package com.calderix.svideo.fragment

import android.os.Bundle
import android.view.View

import com.aaron.baselib.client.BaseResponse
import com.aaron.baselib.imageloader.ILFactory
import com.aaron.baselib.imp.BaseCallback
import com.aaron.baselib.manager.SharedPreferencesManager
import com.aaron.baselib.tools.EasyToast
import com.calderix.svideo.R
import com.calderix.svideo.activity.FansActivity
import com.calderix.svideo.activity.LiveActivity
import com.calderix.svideo.activity.SettingActivity
import com.calderix.svideo.activity.ShopCenterActivity
import com.calderix.svideo.activity.UserInfoActivity
import com.calderix.svideo.adapter.MyVideoAdapter
import com.calderix.svideo.base.BaseAppFragment
import com.calderix.svideo.base.MJBaseAdapter
import com.calderix.svideo.bean.MyVideoBean
import com.calderix.svideo.bean.UserBean
import com.calderix.svideo.manager.model.MainModel
import com.calderix.svideo.video.VideoInfoActivity
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import kotlinx.android.synthetic.main.fragment_my.*

class MyFragment : BaseAppFragment() {
    val mMainModel = MainModel()
    // Page number for the next request: onRefresh resets it to 1 and onLoadMore increments it
    // before the request is sent.
    var page = 1
    // Holds every item loaded so far across pages; each page is appended to it and the whole list
    // is passed to the adapter.
    val list: MutableList<MyVideoBean.VideoBean> = mutableListOf()

    override fun bindEvent() {
        // The adapter starts empty and is only filled through updateData once getMyVideoList gets
        // a response.
        mMyVideoAdapter = MyVideoAdapter(mContext, arrayListOf(), R.layout.adapter_my_video)
        mMyVideoAdapter.setOnItemClickListener(object : MJBaseAdapter.MJItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val bundle = Bundle()
                bundle.putString("id", mMyVideoAdapter.getItem(position).id)
                // The item's id is sent with a fixed type of 1 for the detail screen.
                bundle.putInt("type", 1)
                openActivity(VideoInfoActivity::class.java, bundle)
            }
        })
        dataView.adapter = mMyVideoAdapter
        // A zero change duration makes item change animations finish at once when updateData
        // refreshes rows.
        dataView.itemAnimator?.changeDuration = 0
        tvShopCenter.setOnClickListener {  openActivity(ShopCenterActivity::class.java) }
        ivHead.setOnClickListener{ openActivity(UserInfoActivity::class.java) }
        tvName.setOnClickListener{ openActivity(UserInfoActivity::class.java) }
        tvContent.setOnClickListener{ openActivity(UserInfoActivity::class.java) }
        // The two like-count blocks and the two follow blocks share LiveActivity and FansActivity,
        // differing only by the name label and an id of "1" or "2".
        llLive.setOnClickListener{
            val bundle = Bundle()
            bundle.putString("name","喜欢")
            bundle.putString("id","1")
            openActivity(LiveActivity::class.java,bundle)
        }
        llCollect.setOnClickListener{
            val bundle = Bundle()
            bundle.putString("name","收藏")
            bundle.putString("id","2")
            openActivity(LiveActivity::class.java,bundle)
        }
        tvFans.setOnClickListener{
            val bundle = Bundle()
            bundle.putString("name","粉丝")
            bundle.putString("id","1")
            openActivity(FansActivity::class.java,bundle)
        }
        tvAttention.setOnClickListener{
            val bundle = Bundle()
            bundle.putString("name","关注")
            bundle.putString("id","2")
            openActivity(FansActivity::class.java,bundle)
        }
    }

    override fun initData() {
        refreshStyle(refreshView, mContext, true, true)
        refreshView.setFloatRefresh(true)
        refreshView.setOnRefreshListener(RefreshListener())
        // Starting a refresh here triggers RefreshListener.onRefresh, which loads the first page.
        refreshView.startRefresh()
    }

    override fun onResume() {
        super.onResume()
        getUserInfo()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if(!hidden){
            // Reloads the profile when the fragment is shown again, because onResume alone does
            // not run when a hidden fragment is made visible.
            getUserInfo()
        }
    }

    fun getUserInfo(){
        mMainModel.getUserInfo(object : BaseCallback<BaseResponse<UserBean>> {
            override fun onSuccess(result: BaseResponse<UserBean>) {
                // The settings click listener is set again on each successful load, so it carries
                // the phone number from the latest response.
                ivSetting.setOnClickListener{
                    val bundle = Bundle()
                    bundle.putString("phone",result.data?.phone ?: "")
                    openActivity(SettingActivity::class.java,bundle) }
                tvName.text = result.data?.nickname ?: ""
                tvContent.text = result.data?.signature ?: ""
                // Missing counts are shown as "0" instead of an empty field.
                tFans.text = result.data?.fans_num ?: "0"
                tAttention.text = result.data?.follow_num ?: "0"
                tvLive.text = result.data?.praise_num ?: "0"
                tvCollect.text = result.data?.collection_num ?: "0"
                SharedPreferencesManager.putString("openId",result.data?.user_id.toString())
                ILFactory.getLoader().loadNet(ivHead, result.data?.headimg ?: "", ILFactory.getOption())
            }

            override fun onError(message: String) {
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    fun getMyVideoList(){
        mMainModel.getMyVideoList(page, object : BaseCallback<BaseResponse<MyVideoBean>> {
            override fun onSuccess(t: BaseResponse<MyVideoBean>) {
                // Page 1 replaces the list: it is cleared first, so an empty first page leaves the
                // adapter empty.
                if (page == 1) {
                    list.clear()
                    refreshView?.finishRefreshing()
                    tvZpNum?.text = "作品  " + (t.data?.total_num ?: "")
                    if(t.data?.list != null && t.data?.list?.size!! > 0) {
                        for (video in t.data?.list!!) {
                            list.add(video)
                        }
                    }
                    mMyVideoAdapter.updateData(list)
                } else {
                    refreshView?.finishLoadmore()
                    // A later page is appended only when it has items; otherwise the page is
                    // reverted. For example, a load-more that raised page from 2 to 3 and got no
                    // items sets it back to 2, so the next pull-up asks for page 3 again.
                    if(t.data?.list != null && t.data?.list?.size!! > 0) {
                        for (video in t.data?.list!!) {
                            list.add(video)
                        }
                        mMyVideoAdapter.updateData(list)
                    }else{
                        page -= 1
                        EasyToast.DEFAULT.show(t.message)
                    }
                }
            }

            override fun onError(message: String) {
                EasyToast.DEFAULT.show(message)
                // Only the indicator that matches the current request is stopped, so neither the
                // pull-down nor the load-more spinner is left running; a failed load-more undoes
                // its increment.
                if (page == 1)
                    refreshView?.finishRefreshing()
                else {
                    refreshView?.finishLoadmore()
                    page -= 1
                }
            }
        })
    }

    // Inner class so its callbacks can change the fragment's page and start getMyVideoList.
    inner class RefreshListener: RefreshListenerAdapter() {
        override fun onLoadMore(refreshLayout: TwinklingRefreshLayout) {
            super.onLoadMore(refreshLayout)
            page++
            getMyVideoList()
        }

        override fun onRefresh(refreshLayout: TwinklingRefreshLayout) {
            super.onRefresh(refreshLayout)
            page = 1
            getMyVideoList()
        }
    }

    // Set in bindEvent; reading it in a list callback before that throws
    // UninitializedPropertyAccessException.
    private lateinit var mMyVideoAdapter: MyVideoAdapter

    // Returns the layout resource the fragment inflates for its view.
    override fun initView(): Int {
        return R.layout.fragment_my
    }
}
