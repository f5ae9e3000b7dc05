/*
 * Runs the task-center screen by fetching user info and the task list through MainModel. The list
 * reloads on pull-to-refresh, when the fragment is shown again, after a successful sign-in, invite
 * code or claim, and from both GordAdDialog buttons. One ad loader, created in initData, serves
 * the reward video started from LingQDialog and the banner loaded up front for GordAdDialog.
 */
package com.calderix.svideo.fragment

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import com.aaron.baselib.client.BaseResponse
import com.aaron.baselib.imp.BaseCallback
import com.aaron.baselib.manager.SharedPreferencesManager
import com.aaron.baselib.tools.EasyToast
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.calderix.svideo.R
import com.calderix.svideo.activity.BalanceDetailsActivity
import com.calderix.svideo.ad.TTAdManagerHolder
import com.calderix.svideo.base.BaseAppFragment
import com.calderix.svideo.bean.NullBean
import com.calderix.svideo.dialog.ApkDownloadDialog
import com.calderix.svideo.dialog.GordAdDialog
import com.calderix.svideo.dialog.LingQDialog
import com.calderix.svideo.manager.model.MainModel
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout

class TaskCenterFragment : BaseAppFragment() {
    val TAG ="TaskCenterFragment"
    /**
     * Every request below goes through this model, each with a fresh callback object, and some
     * callbacks are given this fragment.
     */
    val mMainModel = MainModel()
    /**
     * Built on the first showLqDialog call and reused after that, so later calls only pass a new
     * text and event handler to showView.
     */
    private var mLingQDialog: LingQDialog? = null
    private var mTTAdNative: TTAdNative? = null

    private var mBannerAd: TTNativeExpressAd? = null
    private var mGordAdDialog:GordAdDialog? = null
    var verify = false
    /**
     * Set by ClaimCoinClickListener before the reward dialog opens, and read by the coin dialog
     * after the reward video, so it holds the coin value of the last task tapped.
     */
    var coin = "0.00"

    /**
     * Both labels open BalanceDetailsActivity and differ only in the extras: tvCoin sends type
     * "1", tvBalance sends type "0", each with its own title name.
     */
    override fun bindEvent() {
        requireView().findViewById<TextView>(R.id.tvTitle)!!.text = "任务中心"
        requireView().findViewById<TextView>(R.id.tvCoin)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val bundles = Bundle()
                bundles.putString("name", "金币明细")
                bundles.putString("type", "1")
                openActivity(BalanceDetailsActivity::class.java, bundles)
            }
        })
        requireView().findViewById<TextView>(R.id.tvBalance)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val bundles = Bundle()
                bundles.putString("name", "余额明细")
                bundles.putString("type", "0")
                openActivity(BalanceDetailsActivity::class.java, bundles)
            }
        })
    }

    inner class RefreshListener : RefreshListenerAdapter() {

        override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
            super.onLoadMore(refreshLayout)
            refreshLayout?.finishLoadmore()
        }

        override fun onRefresh(refreshLayout: TwinklingRefreshLayout) {
            super.onRefresh(refreshLayout)
            getTaskList()
        }
    }
    override fun initData() {
        refreshStyle(requireView().findViewById(R.id.refreshView), mContext!!, true, false)
        requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshView)!!.setFloatRefresh(true)
        // The listener is attached before startRefresh so the opening refresh reaches onRefresh
        // and fetches the task list.
        requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshView)!!.setOnRefreshListener(RefreshListener())
        requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshView)!!.startRefresh()
        getUserInfo()
        // mTTAdNative must exist before loadBannerAd runs. Both ad loaders call it through ?.
        // and do nothing while it is null.
        val ttAdManager: TTAdManager = TTAdManagerHolder.get()
        TTAdManagerHolder.get().requestPermissionIfNecessary(mContext!!)
        mTTAdNative = ttAdManager.createAdNative(mContext!!)
        // The banner is only fetched and kept here; showGordAdDialog embeds whatever has loaded by
        // the time it runs.
        loadBannerAd("YOUR_EXPRESS_AD_CODE_ID", 300, 75)
    }

    fun getUserInfo(){
        mMainModel.getUserInfo(UserInfoCallback(this))
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Reloads when the fragment becomes visible again; hiding it sends no request.
        if(!hidden){
            getTaskList()
        }
    }

    /**
     * Each call starts a new request with a new TaskListCallback, so calls from refresh, re-show
     * and finished actions are not merged.
     */
    fun getTaskList(){
        mMainModel.getTaskList(TaskListCallback(this@TaskCenterFragment))
    }

    var mttRewardVideoAd: TTRewardVideoAd? = null

    /**
     * The loading dialog is closed on both outcomes before the toast, and only success reloads the
     * list.
     */
    fun getSignIn(){
        showLoadingProgress("正在签到")
        mMainModel.getSignIn(object : BaseCallback<BaseResponse<NullBean>> {
            override fun onSuccess(result: BaseResponse<NullBean>) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(result.message)
                getTaskList()
            }
            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    /**
     * Unlike sign-in and claim, no loading dialog is shown; the server message is toasted either
     * way and success reloads the list.
     */
    fun getFillInviteCode(inviteCode: String){
        mMainModel.getFillInviteCode(inviteCode, object : BaseCallback<BaseResponse<NullBean>> {
            override fun onSuccess(result: BaseResponse<NullBean>) {
                EasyToast.DEFAULT.show(result.message)
                getTaskList()
            }
            override fun onError(message: String) {
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    /**
     * Success passes the response's URL and file name, or empty strings when null, to a new
     * ApkDownloadDialog; the list is not reloaded.
     */
    fun getDownLoadApp(appId: String){
        mMainModel.getDownLoadApp(appId, object : BaseCallback<BaseResponse<NullBean>> {
            override fun onSuccess(result: BaseResponse<NullBean>) {
                val apkDownloadDialog = ApkDownloadDialog(mContext!!)
                apkDownloadDialog.start(result.data?.download_url?:"", result.data?.download_name?:"")
            }
            override fun onError(message: String) {
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    /**
     * extra is not shown in the dialog; it goes into the reward ad request once the user presses
     * start.
     */
    fun showLqDialog(text: String, extra: String){
        if(mLingQDialog == null){
            mLingQDialog  =  LingQDialog(mContext!!)
        }
        mLingQDialog?.showView(text, object : LingQDialog.DialogEvent {
            override fun onStart() {
                loadAd("YOUR_REWARD_AD_CODE_ID", extra)
            }

            override fun onCancel() {
            }
        })
    }

    /**
     * The openId stored in shared preferences goes in as the ad user ID, falling back to an empty
     * string when none is stored.
     */
    private fun loadAd(codeId: String, extra: String) {
    //创建激励视频广告请求参数AdSlot
    val adSlot = AdSlot.Builder().setCodeId(codeId) //广告id
        .setUserID(SharedPreferencesManager.loadString("openId", "")) //用户id
        .setMediaExtra(extra) //附加参数
        .setAdLoadType(TTAdLoadType.LOAD)
        .build()
    //请求激励视频广告
    mTTAdNative?.loadRewardVideoAd(adSlot, LoadAdCallback(this))
}

    /**
     * Width and height are turned into floats for the accepted size, so 300 and 75 become 300f and
     * 75f; one ad is asked for.
     */
    fun loadBannerAd(codeId: String, expressViewWidth: Int, expressViewHeight: Int) {
        //创建banner模板广告请求参数AdSlot
        val adSlot = AdSlot.Builder()
            .setCodeId(codeId) //广告id
            .setAdCount(1) //请求广告数量
            .setExpressViewAcceptedSize(expressViewWidth.toFloat(), expressViewHeight.toFloat()) //期望模板广告view的size
            .build()
        //请求banner模板广告，加载成功后保存第一条供弹窗展示
        mTTAdNative?.loadBannerExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
            // A failed load is only logged, and mBannerAd keeps what it held.
            override fun onError(code: Int, message: String) {
                Log.e("jordan", message)
            }

            override fun onNativeExpressAdLoad(ads: MutableList<out TTNativeExpressAd>) {
                // An empty result keeps the previously loaded banner in mBannerAd.
                if (ads.size == 0) {
                    return
                }
                mBannerAd = ads[0]
            }
        })
    }
    /**
     * mBannerAd is still null if the banner has not loaded yet or failed to load.
     */
    fun showGordAdDialog(text: String){
        if(mGordAdDialog == null){
            mGordAdDialog  =  GordAdDialog(mContext!!)
        }
        // Both dialog events reload the task list, so the list is refreshed whether the user
        // starts or cancels.
        mGordAdDialog?.showView(text, mBannerAd, object : GordAdDialog.DialogEvent {
            override fun onStart() {
                getTaskList()
            }

            override fun onCancel() {
                getTaskList()
            }
        })
    }

    /**
     * type is passed unchanged to MainModel.getTaskReceive; the loading dialog brackets the
     * request and success reloads the list.
     */
    fun getTaskReceive(type: String){
        showLoadingProgress("正在领取")
        mMainModel.getTaskReceive(type, object : BaseCallback<BaseResponse<NullBean>> {
            override fun onSuccess(result: BaseResponse<NullBean>) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(result.message)
                getTaskList()
            }
            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    /**
     * Supplies the layout for the base fragment; the requireView lookups above need it to contain
     * tvTitle, tvCoin, tvBalance and refreshView.
     */
    override fun initView() = R.layout.fragment_taskcenter
}
