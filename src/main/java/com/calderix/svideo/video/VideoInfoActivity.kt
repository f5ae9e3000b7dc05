/*
 * Shows one video, identified by the "id" intent extra, in a vertical ViewPager and plays it with
 * a single shared VideoView. initData builds the pager and player first, then requests the video
 * details. On success the list holds only that video and startPlay(0) runs. startPlay moves the
 * one VideoView into the container of the chosen page and routes its URL through PreloadManager.
 * Praise, collect, follow and delete actions go through MainModel, and on success update both the
 * list entry and the tapped view. Playback pausing depends on the activity lifecycle, the
 * isNODialog and isResume flags, and EventBus events.
 */
package com.calderix.svideo.video

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.aaron.baselib.client.BaseResponse
import com.aaron.baselib.imp.BaseCallback
import com.aaron.baselib.manager.SharedPreferencesManager
import com.aaron.baselib.tools.EasyToast
import com.aaron.baselib.utils.NetworkUtils
import com.dueeeke.videoplayer.player.AbstractPlayer
import com.dueeeke.videoplayer.player.VideoView
import com.dueeeke.videoplayer.util.L
import com.calderix.svideo.R
import com.calderix.svideo.activity.GoodsDetailsActivity
import com.calderix.svideo.activity.UserCenterActivity
import com.calderix.svideo.base.BaseAppActivity
import com.calderix.svideo.base.EventBean
import com.calderix.svideo.base.EventConstant
import com.calderix.svideo.bean.NullBean
import com.calderix.svideo.bean.VideoListBean
import com.calderix.svideo.dialog.MessageDialog
import com.calderix.svideo.dialog.VideoCommentActivityDialog
import com.calderix.svideo.manager.ActivityStackManager
import com.calderix.svideo.manager.model.MainModel
import kotlinx.android.synthetic.main.activity_video_info.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class VideoInfoActivity : BaseAppActivity() {

    /**
     * Created once in initVideoView and reused for every page. As a lateinit, any access before
     * initVideoView runs throws UninitializedPropertyAccessException.
     */
    private lateinit var mVideoView: VideoView<AbstractPlayer>

    /**
     * The adapter is built around this same list instance, so it is changed in place and followed
     * by notifyDataSetChanged rather than reassigned.
     */
    internal var mVideoList = ArrayList<VideoListBean>()

    internal var mTiktok2Adapter: Tiktok2Adapter? = null

    /**
     * Set in initData after the pager listener is registered. The listener dereferences it with
     * !!, so a scroll-state callback before that assignment would throw.
     */
    private var mPreloadManager: PreloadManager? = null

    // 当前播放位置
    private var mCurPos: Int = 0

    /**
     * Attached to mVideoView once. startPlay adds the selected page's mTikTokView to it each time
     * playback moves.
     */
    private var mController: TikTokController? = null
    private val KEY_INDEX = "index"
    /**
     * The four icons are loaded in initData and swapped in as top compound drawables when praise
     * or collect state changes. Until loaded they are null, and no icon is drawn.
     */
    private var praiseIcon: Drawable? = null
    private var praisedIcon: Drawable? = null
    private var collectIcon: Drawable? = null
    private var collectedIcon: Drawable? = null
    val mMainModel = MainModel()
    var page = 1
    /**
     * Holds the follow icon from the last onAttention callback, so getUserFollow knows which view
     * to hide on success.
     */
    private var ivAttention: ImageView? = null
    private var tvComment: TextView? = null
    /**
     * When false, the next onPause skips pausing and resets it to true. onComment clears it so
     * playback continues while the comment screen is open.
     */
    private var isNODialog = true
    /**
     * Cleared when an EventBus event pauses playback, so onResume does not restart a video that
     * was paused that way. Set again when an event resumes it.
     */
    private var isResume=true
    /**
     * This is set by startPlay to the id of the playing item, or to empty if it has none.
     */
    var videoId=""

    override fun initView(): Int {
        return R.layout.activity_video_info
    }

    override fun bindEvent(savedInstanceState: Bundle?) {
        // Registration here is paired with unregister in onDestroy. Without it, the @Subscribe
        // onEvent method is never called.
        EventBus.getDefault().register(this)
        ivReturn.setOnClickListener {
            ActivityStackManager.getInstances().finish()
        }
        // Deletion runs only after the user confirms. It deletes the id from the intent, which is
        // the same id the details were loaded with.
        tvDel.setOnClickListener {
            MessageDialog(mContext)
                    .setLabel("温馨提示")
                    .setMessage("确定要删除吗？")
                    .setRightBtn("确定")
                    .setGravity(Gravity.CENTER)
                    .setLeftBtn("取消")
                    .setEvent(object : MessageDialog.Event {
                        override fun onTrue() {
                            getDelMyVideo(intent.getStringExtra("id"))
                        }
                    }).showView()
        }
    }

    override fun initData() {
        // The delete button is shown only when the "type" extra is 1. A missing extra counts as 0
        // and hides it.
        if(intent.getIntExtra("type",0)==1){
            tvDel.visibility= View.VISIBLE
        }else {
            tvDel.visibility= View.GONE
        }
        praiseIcon = ContextCompat.getDrawable(mContext, R.mipmap.dainzan)
        praisedIcon = ContextCompat.getDrawable(mContext, R.mipmap.dainzanfill)
        collectIcon = ContextCompat.getDrawable(mContext, R.mipmap.ddsdfgas)
        collectedIcon = ContextCompat.getDrawable(mContext, R.mipmap.dain)
        // The pager and player must exist before getVideoDetails, because its success path
        // notifies the adapter and calls startPlay, which uses mVideoView.
        initViewPager()
        initVideoView()
        mPreloadManager = PreloadManager.getInstance(mContext)
        if(NetworkUtils.isConnected()){
            getVideoDetails(intent.getStringExtra("id"))
        }else{
            EasyToast.getDEFAULT().show("请检查网络是否连接！")
        }

    }

    private fun initVideoView() {
        // mContext!! throws if the context is null at this point.
        mVideoView = VideoView(mContext!!)
        mVideoView.setLooping(true)

        mVideoView.setRenderViewFactory(TikTokRenderViewFactory.create())

        mController = TikTokController(mContext!!)
        mVideoView.setVideoController(mController)
    }

    private fun initViewPager() {
        // Up to four pages on each side of the current one stay attached as children, and
        // startPlay can only find pages among the attached children.
        mViewPager.setOffscreenPageLimit(4)

        mTiktok2Adapter = Tiktok2Adapter(mVideoList)
        mTiktok2Adapter?.setOnclickItem(object : Tiktok2Adapter.AdapterEvent {
            // 收藏操作使用所点视频的 id
            override fun onCollect(v: TextView?, position: Int,isCollect:Int, videoId: String) {
                // 0 sends a collect request and anything else cancels it.
                if(isCollect==0){
                    getVideoCollect(videoId,position,v!!)
                }else{
                    getVideoCancelCollect(videoId,position,v!!)
                }
            }

            // A null userId sends no follow request, but the icon is still remembered.
            override fun onAttention(v: ImageView?, position: Int, userId: String?) {
                ivAttention=v
                userId?.let { getUserFollow(it) }
            }

            override fun onComment(v: TextView?, position: Int, videoId: String) {
                tvComment=v
                // Set before startActivity, so the onPause caused by opening the comment screen
                // sees false.
                isNODialog=false
                startActivity(
                    Intent(
                        mContext,
                        VideoCommentActivityDialog::class.java
                    ).putExtra("id",videoId))
            }

            override fun onGoods(v: TextView?, position: Int, data: VideoListBean?, goodsId: String) {
                openActivity(GoodsDetailsActivity::class.java,Bundle().apply { putString("id",goodsId) })
            }

            override fun onLabel(v: TextView?, position: Int, data: VideoListBean?) {
                
            }

            override fun onVlogInfo(v: ImageView?, position: Int, data: VideoListBean?) {
                // With "type" 0 or absent, tapping the avatar opens the uploader's user center,
                // using an empty id if the user is missing. Any other type finishes this screen
                // instead.
                if(intent.getIntExtra("type",0)==0){
                    openActivity(UserCenterActivity::class.java,Bundle().apply { putString("id",data?.getUser()?.id?:"") })

                }else{
                    ActivityStackManager.getInstances().finish()
                }
            }

            override fun onIsLike(v: TextView?, position: Int, isLike: Int, videoId: String?) {
                // 0 sends a praise request and any other value cancels it. The video id and view
                // must be non-null, or !! throws.
                if(isLike==0){
                    getVideoPraise(videoId!!,position,v!!)
                }else{
                    getCancelPraise(videoId!!,position,v!!)
                }
            }


        })

        mViewPager.setAdapter(mTiktok2Adapter)
        mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER)
        mViewPager.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // Records whether the user is scrolling back to an earlier page. PreloadManager
            // receives it on every pause and resume.
            private var mIsReverseScroll: Boolean = false
            private var mCurItem: Int = 0

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                // mCurItem is the page captured when dragging started. For example, a drag from
                // item 3 that reports position 2 sets reverse to true, while position 3 leaves the
                // flag unchanged.
                if (position == mCurItem) {
                    return
                }
                mIsReverseScroll = position < mCurItem
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // When the last page is reached, the page counter advances only if the network is
                // connected. Otherwise a toast asks the user to check the connection.
                if(position+1==mVideoList.size){
                    if(NetworkUtils.isConnected()){
                        page++
                    }else{
                        EasyToast.getDEFAULT().show("请检查网络是否连接！")
                    }
                }
                // Reselecting the page that is already playing does not restart it.
                if (position == mCurPos) return
                startPlay(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                // The page current at drag start is captured here so onPageScrolled can compare
                // against it.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    mCurItem = mViewPager.getCurrentItem()
                }
                // Preloading around the playing position resumes once scrolling settles and pauses
                // while dragging or settling.
                if (state == ViewPager.SCROLL_STATE_IDLE)
                    mPreloadManager!!.resumePreload(mCurPos, mIsReverseScroll)
                else
                    mPreloadManager!!.pausePreload(mCurPos, mIsReverseScroll)
            }
        })
    }

    /**
     * 开始播放
     * @param position 列表位置
     */
    internal fun startPlay(position: Int) {
        // Only attached child views are searched. If no child holds the requested position,
        // nothing plays and mCurPos keeps its old value.
        val count = mViewPager.getChildCount()
        for (i in 0 until count) {
            val itemView = mViewPager.getChildAt(i)
            // Every child's tag must be a Tiktok2Adapter.ViewHolder, or this cast throws
            // ClassCastException.
            val viewHolder = itemView.getTag() as Tiktok2Adapter.ViewHolder
            if (viewHolder.mPosition == position) {
                // Releasing and detaching the shared VideoView first lets it be re-added under a
                // new parent. A view that still has a parent cannot be added to another.
                mVideoView.release()
                Utils.removeViewFormParent(mVideoView)
                val bean = mVideoList.get(position)
                // The raw URL is replaced by the one PreloadManager returns, so playback goes
                // through its preload handling.
                val proxyUrl = mPreloadManager!!.getPlayUrl(bean.url)
                L.i("startPlay: " + "position: " + position + "  url: " + proxyUrl)
                mVideoView.setUrl(proxyUrl)
                mController!!.addControlComponent(viewHolder.mTikTokView, true)

                // Index 0 places the video beneath the container's other children, such as the
                // page's overlay.
                viewHolder.mPlayerContainer.addView(mVideoView, 0)
                mVideoView.start()
                mCurPos = position
                videoId=bean.id?:""
                break
            }
        }
    }

    protected override fun onStart() {
        super.onStart()
        Log.e("Aaron","onStart")
    }

    /**
     * Playback resumes only if no EventBus event has paused it.
     */
    override fun onResume() {
        super.onResume()
        if (isResume) {
            mVideoView.resume()
        }
        Log.e("Aaron","onResume"+isResume.toString())
    }

    override fun onPause() {
        super.onPause()
        // Together with isNODialog, this skips exactly one pause after the comment screen is
        // opened.
        if(isNODialog) {
            mVideoView.pause()
        }else{
            isNODialog = true
        }
    }

    @Subscribe
    fun onEvent(bean: EventBean) {

        // Only RefreshStartColorVideo events are handled. Position "0" pauses and "1" resumes, and
        // other values are ignored.
        if (bean.getEventType() == EventConstant.RefreshStartColorVideo) {
            when(bean.getPosition()){
                "0"->{
                    mVideoView.pause()
                    isResume=false
                }
                "1"->{
                    mVideoView.resume()
                    isResume=true
                }
            }
        }
    }
    /**
     * Unregisters from EventBus, releases the player and drops pending preload tasks.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        mVideoView.release()
        if (mPreloadManager != null) {
            mPreloadManager!!.removeAllPreloadTask()
        }
    }

    //-----------------------http请求----------------------------------------
    /**
     * 获取视频详情
     */
    fun getVideoDetails(videoId: String){
        mMainModel.getVideoDetails(videoId, object : BaseCallback<BaseResponse<VideoListBean>> {
            override fun onSuccess(data: BaseResponse<VideoListBean>) {
                // Clearing and adding keeps the adapter's list instance, leaving exactly one
                // video. A null body makes !! throw.
                mVideoList.clear()
                mVideoList.add(data?.data!!)
                mTiktok2Adapter!!.notifyDataSetChanged()
                mViewPager.currentItem=0
                // startPlay is deferred with post so the pager can first lay out the page views
                // for the new data. startPlay finds only pages that are already attached.
                mViewPager.post {
                    startPlay(0)

                }
            }

            override fun onError(msg: String) {
                EasyToast.getDEFAULT().show(msg)
            }
        })
    }
    /**
     * 关注
     */
    fun getUserFollow(unionid: String){
        // Sends the stored "openId" with the target's id. On success only the remembered icon is
        // hidden.
        mMainModel.getUserFollow(SharedPreferencesManager.loadString("openId",""),unionid, object : BaseCallback<BaseResponse<NullBean>> {
            override fun onSuccess(data: BaseResponse<NullBean>) {
                ivAttention?.visibility=View.GONE
            }

            override fun onError(msg: String) {
                EasyToast.getDEFAULT().show(msg)
            }
        })
    }
    /**
     * 点赞视频--取消点赞
     */
    fun getVideoPraise(videoId: String,position: Int,view: TextView){
        mMainModel.getVideoPraise(videoId, object : BaseCallback<BaseResponse<NullBean>> {
            override fun onSuccess(data: BaseResponse<NullBean>) {
                // The list entry is updated as well as the view, so the state is still there when
                // the page is rebound. For example, a praise_num of 12 becomes 13 and the label
                // shows "13". A null praise_num makes !! throw.
                mVideoList[position].praise = 1
                mVideoList[position].praise_num = mVideoList[position].praise_num!! + 1
                view.setCompoundDrawablesWithIntrinsicBounds(null, praisedIcon, null, null)
                view.compoundDrawablePadding = 4
                view.text=mVideoList[position].praise_num.toString()
            }

            override fun onError(msg: String) {
                EasyToast.getDEFAULT().show(msg)
            }
        })
    }
    fun getCancelPraise(videoId: String,position: Int,view: TextView){
        mMainModel.getCancelPraise(videoId, object : BaseCallback<BaseResponse<NullBean>> {
            override fun onSuccess(data: BaseResponse<NullBean>) {
                mVideoList[position].praise=0
                // The reverse of getVideoPraise: the count drops by one and the unfilled icon
                // returns. 13 becomes 12, for example.
                mVideoList[position].praise_num=mVideoList[position].praise_num!!-1
                view.setCompoundDrawablesWithIntrinsicBounds(null,praiseIcon, null, null)
                view.setCompoundDrawablePadding(4)
                view.setText(mVideoList[position].praise_num.toString())
            }

            override fun onError(msg: String) {
                EasyToast.getDEFAULT().show(msg)
            }
        })
    }


    /**
     * 收藏视频--取消收藏
     */
    fun getVideoCollect(videoId: String,position: Int,view: TextView){
        mMainModel.getVideoCollect(videoId, object : BaseCallback<BaseResponse<NullBean>> {
            override fun onSuccess(data: BaseResponse<NullBean>) {
                // Only the flag and icon change, because collect state has no counter here. The 4
                // passed to setCompoundDrawablePadding is in pixels.
                mVideoList.get(position).collect = 1
                view.setCompoundDrawablesWithIntrinsicBounds(null,collectedIcon, null, null)
                view.setCompoundDrawablePadding(4)
            }

            override fun onError(msg: String) {
                EasyToast.getDEFAULT().show(msg)
            }
        })
    }
    fun getVideoCancelCollect(videoId: String,position: Int,view: TextView){
        mMainModel.getVideoCancelCollect(videoId, object : BaseCallback<BaseResponse<NullBean>> {
            override fun onSuccess(data: BaseResponse<NullBean>) {
                // The reverse of getVideoCollect: the flag is reset to 0 and the unfilled icon
                // returns.
                mVideoList.get(position).collect = 0
                view.setCompoundDrawablesWithIntrinsicBounds(null,collectIcon, null, null)
                view.setCompoundDrawablePadding(4)
            }

            override fun onError(msg: String) {
                EasyToast.getDEFAULT().show(msg)
            }
        })
    }
    /**
     * 删除视频
     */
    fun getDelMyVideo(id:String){
        // Both callbacks dismiss the loading indicator. Only a success also closes the screen.
        showLoadingProgress("")
        mMainModel.getDelMyVideo(id, object : BaseCallback<BaseResponse<NullBean>> {
            override fun onSuccess(data: BaseResponse<NullBean>) {
                cancelLoadingProgress()
                ActivityStackManager.getInstances().finish()
            }

            override fun onError(msg: String) {
                cancelLoadingProgress()
                EasyToast.getDEFAULT().show(msg)
            }
        })
    }
}
