/*
 * Shows one paged list of users, either fans or followed users, picked by whether the "id" extra
 * equals "1". Pull-to-refresh resets page to 1 and load-more increments it before calling
 * getMyFans or getMyFollow. Their callbacks fill the shared list and hand it to the adapter,
 * rolling page back when a later page fails or comes back empty. The follow buttons call the model
 * and, on success, flip is_follow on the matching row in place. mFansAdapter is lateinit, so
 * bindEvent must run before any load result or button click arrives.
 */
package com.calderix.svideo.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.aaron.baselib.client.BaseResponse
import com.aaron.baselib.imp.BaseCallback
import com.aaron.baselib.manager.SharedPreferencesManager
import com.aaron.baselib.tools.EasyToast
import com.calderix.svideo.R
import com.calderix.svideo.adapter.FansAdapter
import com.calderix.svideo.base.BaseAppActivity
import com.calderix.svideo.base.MJBaseAdapter
import com.calderix.svideo.bean.NullBean
import com.calderix.svideo.bean.UserBean
import com.calderix.svideo.manager.ActivityStackManager
import com.calderix.svideo.manager.model.MainModel
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout

/**
 *@description 我的关注，我的粉丝
 **/
class FansActivity : BaseAppActivity() {
    val mMainModel: MainModel = MainModel()
    /**
     * One-based page number shared by both loaders; load-more raises it before the request and the
     * callbacks lower it again on failure, so it keeps naming the last page that loaded.
     */
    var page = 1
    /**
     * Rows handed to the adapter through updateData; the follow handlers index it with the adapter
     * position, which matches only while the adapter shows this list in the same order.
     */
    val list: MutableList<UserBean> = ArrayList()
    private lateinit var mFansAdapter: FansAdapter

    override fun bindEvent(savedInstanceState: Bundle?) {

        // The title comes from the "name" extra, which is null when absent.
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("name")

        findViewById<ImageView>(R.id.ivReturn).setOnClickListener {
            ActivityStackManager.instances.finish()
        }

        // The adapter starts empty and gets its rows only from updateData after the first page
        // loads.
        mFansAdapter = FansAdapter(mContext, arrayListOf(), R.layout.adapter_fans).apply {
            onItemClickListener = object : MJBaseAdapter.MJItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    //个人中心
                    val bundle = Bundle()
                    // The tapped user's user_id is passed under "id" to UserCenterActivity.
                    bundle.putString("id", mFansAdapter.getItem(position).user_id)
                    openActivity(UserCenterActivity::class.java, bundle)
                }
            }
            setOnItemBtnClickListener(object : FansAdapter.BtnClickListener {
                override fun onFollowClick(view: View, position: Int) {
                    getUserFollow(position)
                }

                override fun onCancelFollowClick(view: View, position: Int) {
                    getUserCancleFollow(position)
                }

            })
        }

        findViewById<RecyclerView>(R.id.rvFans).adapter = mFansAdapter
        // A zero change duration makes notifyItemChanged redraw a toggled row at once, without the
        // item animator's change cross-fade.
        findViewById<RecyclerView>(R.id.rvFans).itemAnimator?.changeDuration = 0
    }

    override fun initData() {
        refreshStyle(findViewById(R.id.refreshView), mContext, true, true)
        findViewById<TwinklingRefreshLayout>(R.id.refreshView).setFloatRefresh(true)
        findViewById<TwinklingRefreshLayout>(R.id.refreshView).setOnRefreshListener(RefreshListener())
        // Triggers RefreshListener.onRefresh, so the first page loads as soon as the screen opens.
        findViewById<TwinklingRefreshLayout>(R.id.refreshView).startRefresh()
    }

    override fun initView(): Int = R.layout.activity_fans

    inner class RefreshListener : RefreshListenerAdapter() {
        override fun onRefresh(refreshLayout: TwinklingRefreshLayout) {
            super.onRefresh(refreshLayout)
            page = 1
            // Only the exact string "1" selects fans; any other value, or no extra at all, selects
            // followed users.
            if (intent.getStringExtra("id") == "1"){
                getMyFans()
            }else{
                getMyFollow()
            }
        }

        override fun onLoadMore(refreshLayout: TwinklingRefreshLayout) {
            super.onLoadMore(refreshLayout)
            // The page is advanced before the request; on an error or an empty page the loader
            // decrements it, e.g. 3 falls back to 2 and the next load-more asks for 3 again.
            page++
            if (intent.getStringExtra("id") == "1"){
                getMyFans()
            }else{
                getMyFollow()
            }
        }
    }

    /*
    * 获取我的粉丝数据
    * */
    fun getMyFans(){
        mMainModel.getMyFans(page,object : BaseCallback<BaseResponse<List<UserBean>>>{
            override fun onSuccess(result: BaseResponse<List<UserBean>>) {
                // A first-page result replaces the whole list, and the adapter is updated even
                // when that page has no rows, so old rows are cleared.
                if (page == 1) {
                    list.clear()
                    findViewById<TwinklingRefreshLayout>(R.id.refreshView)?.finishRefreshing()
                    if (result.data != null && result.data!!.isNotEmpty()) {
                        for (user in result.data!!) {
                            list.add(user)
                        }
                    }
                    mFansAdapter.updateData(list)
                } else {
                    findViewById<TwinklingRefreshLayout>(R.id.refreshView)?.finishLoadmore()
                    // On a later page, an empty or null result is read as the end of the list: the
                    // existing rows stay, page is stepped back and the server message is toasted.
                    if (result.data != null && result.data?.size!! > 0) {
                        for (user in result.data!!) {
                            list.add(user)
                        }
                        mFansAdapter.updateData(list)
                    } else {
                        page--
                        EasyToast.DEFAULT.show(result.message)
                    }
                }
            }

            override fun onError(message: String) {
                EasyToast.DEFAULT.show(message)
                // The page number picks which indicator to close: the refresh header for page 1,
                // the load-more footer otherwise, whose increment is undone.
                if (page == 1) {
                    findViewById<TwinklingRefreshLayout>(R.id.refreshView)?.finishRefreshing()
                } else {
                    findViewById<TwinklingRefreshLayout>(R.id.refreshView)?.finishLoadmore()
                    page--
                }
            }

        })
    }

    /*
    * 获取我的关注数据
    * */
    fun getMyFollow(){
        // Follows the same page and list rules as getMyFans, but reads from the follow endpoint.
        mMainModel.getMyFollow(page,object : BaseCallback<BaseResponse<List<UserBean>>>{
            override fun onSuccess(result: BaseResponse<List<UserBean>>) {
                if (page == 1) {
                    list.clear()
                    findViewById<TwinklingRefreshLayout>(R.id.refreshView)?.finishRefreshing()
                    if (result.data != null && result.data!!.isNotEmpty()) {
                        for (user in result.data!!) {
                            list.add(user)
                        }
                    }
                    mFansAdapter.updateData(list)
                } else {
                    findViewById<TwinklingRefreshLayout>(R.id.refreshView)?.finishLoadmore()
                    // An empty later page leaves the shown rows as they are and steps page back so
                    // the same page can be asked for again.
                    if (result.data != null && result.data?.size!! > 0) {
                        for (user in result.data!!) {
                            list.add(user)
                        }
                        mFansAdapter.updateData(list)
                    } else {
                        page--
                        EasyToast.DEFAULT.show(result.message)
                    }
                }
            }

            override fun onError(message: String) {
                EasyToast.DEFAULT.show(message)
                if (page == 1) {
                    findViewById<TwinklingRefreshLayout>(R.id.refreshView)?.finishRefreshing()
                } else {
                    findViewById<TwinklingRefreshLayout>(R.id.refreshView)?.finishLoadmore()
                    page--
                }
            }

        })
    }

    /**
     * 关注
     * */
    fun getUserFollow(position:Int){
        // Sends the stored openId and the target's user_id, with a null id sent as an empty
        // string; a failure only shows a toast and leaves the row unchanged.
        mMainModel.getUserFollow(SharedPreferencesManager.loadString("openId",""),mFansAdapter.getItem(position).user_id ?: "",object : BaseCallback<BaseResponse<NullBean>> {
            override fun onSuccess(result: BaseResponse<NullBean>) {
                // Updating the list entry in place and then notifying that one position redraws
                // only this row's button, without reloading the page.
                list[position].is_follow = 1
                mFansAdapter.notifyItemChanged(position)
            }

            override fun onError(message: String) {
                EasyToast.DEFAULT.show(message)
            }

        })
    }

    /**
     * 取消关注
     * */
    fun getUserCancleFollow(position:Int){
        // Mirrors getUserFollow for unfollowing; on success it sets is_follow back to 0 on the
        // same list entry.
        mMainModel.getUserCancleFollow(SharedPreferencesManager.loadString("openId",""),mFansAdapter.getItem(position).user_id?:"",object : BaseCallback<BaseResponse<NullBean>>{
            override fun onSuccess(result: BaseResponse<NullBean>) {
                list[position].is_follow = 0
                // Only the changed position is notified, so the scroll position and the other rows
                // are kept.
                mFansAdapter.notifyItemChanged(position)
            }

            override fun onError(message: String) {
                EasyToast.DEFAULT.show(message)
            }

        })
    }

}
