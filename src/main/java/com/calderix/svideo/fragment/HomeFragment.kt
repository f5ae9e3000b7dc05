/*
 * Runs a vertical, full-screen short-video feed: a pager shows pages of videos fetched from the
 * server, and one shared player is moved into whichever page is selected. initData builds the
 * pager and the player, then requests page 1. Its success appends items and posts startPlay(0).
 * Each later selection moves the player, reports the view, and fetches details that restart a
 * per-video watch timer. Adapter callbacks send praise, collect and follow requests and patch the
 * list and views on success. EventBus events adjust comment counts and pause or resume playback,
 * and onDestroy tears down the player, the preloads and the timer.
 */
package com.calderix.svideo.fragment

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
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
import com.calderix.svideo.activity.PushAdActivity
import com.calderix.svideo.activity.PushWorksActivity
import com.calderix.svideo.activity.UserCenterActivity
import com.calderix.svideo.base.BaseAppFragment
import com.calderix.svideo.base.EventBean
import com.calderix.svideo.base.EventConstant
import com.calderix.svideo.bean.NullBean
import com.calderix.svideo.bean.VideoListBean
import com.calderix.svideo.dialog.AddPushVideoDialog
import com.calderix.svideo.dialog.VideoCommentActivityDialog
import com.calderix.svideo.manager.model.MainModel
import com.calderix.svideo.video.PreloadManager
import com.calderix.svideo.video.TikTokController
import com.calderix.svideo.video.TikTokRenderViewFactory
import com.calderix.svideo.video.Tiktok2Adapter
import com.calderix.svideo.video.Utils
import com.calderix.svideo.video.VerticalViewPager

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class HomeFragment : BaseAppFragment() {

    /**
     * The single player instance. startPlay detaches it from the previous page and adds it to the
     * selected page's container, so at most one page plays at a time.
     */
    private lateinit var mVideoView: VideoView<AbstractPlayer>
    private lateinit var mController: TikTokController
    /**
     * Assigned in initData after initViewPager has installed the page listener. The listener and
     * startPlay read it with !!.
     */
    private var mPreloadManager: PreloadManager? = null
    /**
     * Index of the page that holds the player. It is only updated in startPlay, and onPageSelected
     * skips startPlay when the selected index equals it.
     */
    private var mCurPos = 0
    private lateinit var mTiktok2Adapter: Tiktok2Adapter
    /**
     * Shared with the adapter. Pages are appended in server order, so adapter positions passed to
     * callbacks index straight into this list.
     */
    var mVideoList = arrayListOf<VideoListBean>()
    private val KEY_INDEX = "index"
    val mMainModel = MainModel()
    /**
     * 1-based page number passed to getVideoList. It is raised when the last loaded item is
     * selected and lowered again when that later page comes back empty or fails.
     */
    var page = 1
    /**
     * Comment-count view of the page whose comment button was tapped last; onEvent writes updated
     * counts into it.
     */
    private var tvComment: TextView? = null
    private var praiseIcon: Drawable? = null
    private var praisedIcon: Drawable? = null
    private var collectIcon: Drawable? = null
    private var collectedIcon: Drawable? = null
    /**
     * False only between a comment tap and the next onPause, which then skips pausing and sets it
     * back to true. This keeps the video playing while the comment screen is open.
     */
    private var isNODialog = true
    /**
     * Cleared by a RefreshStartColorVideo event with position "0" and set by "1". onResume resumes
     * playback only while it is true.
     */
    private var isResume = true
    /**
     * Follow button of the page last tapped; getUserFollow hides it on success, and a later tap
     * replaces it.
     */
    private var ivAttention: ImageView? = null
    /**
     * Registers with EventBus, which onDestroy undoes. The push button opens a dialog whose two
     * choices open the video or ad publishing screen.
     */
    override fun bindEvent() {
        EventBus.getDefault().register(this)
        val ivPush = requireView().findViewById<ImageView>(R.id.ivPush)
        ivPush.setOnClickListener {
            AddPushVideoDialog(mContext).setEvent(object : AddPushVideoDialog.Event {
                override fun onVideo() {
                    openActivity(PushWorksActivity::class.java)
                }

                override fun onAd() {
                    openActivity(PushAdActivity::class.java)
                }
            }).showView()
        }
    }

    /**
     * Loads the praise and collect icons, plain and set, used when toggling.
     */
    override fun initData() {
        praiseIcon = ContextCompat.getDrawable(
            mContext,
            R.mipmap.dainzan
        );
        praisedIcon = ContextCompat.getDrawable(
            mContext,
            R.mipmap.dainzanfill
        );
        collectIcon = ContextCompat.getDrawable(
            context!!,
            R.mipmap.ddsdfgas
        );
        collectedIcon = ContextCompat.getDrawable(
            context!!,
            R.mipmap.dain
        );
        // The pager and player must exist before any data arrives, because a page-1 success calls
        // startPlay. The list is requested only when connected; otherwise only a toast is shown.
        initViewPager()
        initVideoView()
        mPreloadManager = PreloadManager.getInstance(mContext)
        if (NetworkUtils.isConnected()) {
            getShortVideoDOList(page)
        } else {
            EasyToast.DEFAULT.show("请检查网络是否连接！")
        }
    }

    /**
     * Builds one looping player with the TikTok render factory and controller. It has no parent
     * until startPlay adds it to a page.
     */
    private fun initVideoView() {
        mVideoView = VideoView(mContext)
        mVideoView.setLooping(true)
        mVideoView.setRenderViewFactory(TikTokRenderViewFactory.create())
        mController = TikTokController(mContext)
        mVideoView.setVideoController(mController)
    }

    private fun initViewPager() {
        // Keeps up to four pages on each side attached, so startPlay's scan of the pager's
        // children can find the selected page's holder.
        requireView().findViewById<VerticalViewPager>(R.id.mViewPager).offscreenPageLimit = 4
        mTiktok2Adapter = Tiktok2Adapter(mVideoList)
        mTiktok2Adapter.let {
            it.setOnclickItem(object : Tiktok2Adapter.AdapterEvent {
                override fun onIsLike(
                    mCollect: TextView?,
                    position: Int,
                    isPraise: Int,
                    strId: String?
                ) {
                    // 0 means not yet praised, so a tap praises; any other value cancels. The id
                    // and view are asserted non-null here.
                    if (isPraise == 0) {
                        getVideoPraise(strId!!, position, mCollect!!)
                    } else {
                        getCancelPraise(strId!!, position, mCollect!!)
                    }
                }

                override fun onComment(mNews: TextView?, position: Int, strId: String) {
                    tvComment = mNews
                    // Lets the onPause caused by opening the comment screen pass without pausing
                    // the video.
                    isNODialog = false
                    startActivity(
                        Intent(
                            mContext,
                            VideoCommentActivityDialog::class.java
                        ).putExtra("id", strId)
                    )
                }

                override fun onVlogInfo(
                    imSmallLogo: ImageView?,
                    position: Int,
                    data: VideoListBean?
                ) {
                    val bundle = Bundle()
                    // An item without a user opens the user centre with an empty id.
                    bundle.putString("id", data?.user?.id ?: "")
                    openActivity(UserCenterActivity::class.java, bundle)
                }

                override fun onCollect(mShare: TextView?, position: Int, isCollect: Int, strId: String) {
                    // Same toggle rule as praise: 0 collects, anything else cancels.
                    if (isCollect == 0) {
                        getVideoCollect(strId, position, mShare!!)
                    } else {
                        getVideoCancelCollect(strId, position, mShare!!)
                    }
                }

                override fun onAttention(
                    ivAttention: ImageView?,
                    position: Int,
                    strId: String?
                ) {
                    // Kept so getUserFollow's success callback knows which button to hide.
                    this@HomeFragment.ivAttention = ivAttention
                    strId?.let {
                        getUserFollow(it)
                    }
                }

                override fun onLabel(mCollect: TextView?, position: Int, data: VideoListBean?) {

                }

                override fun onGoods(
                    mGoods: TextView?,
                    position: Int,
                    data: VideoListBean?,
                    goodsId: String
                ) {
                    val bundle = Bundle()
                    bundle.putString("id", goodsId)
                    openActivity(GoodsDetailsActivity::class.java, bundle)
                }

            })
        }
        requireView().findViewById<VerticalViewPager>(R.id.mViewPager).adapter = mTiktok2Adapter
        requireView().findViewById<VerticalViewPager>(R.id.mViewPager).overScrollMode =
            View.OVER_SCROLL_NEVER
        requireView().findViewById<VerticalViewPager>(R.id.mViewPager)
            .setOnPageChangeListener(object :
                ViewPager.SimpleOnPageChangeListener() {
                // mCurItem is the page under the finger when a drag starts. mIsReverseScroll is
                // true while scrolling toward lower indexes, and both are passed to the preload
                // manager.
                private var mIsReverseScroll = false
                private var mCurItem = 0
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                    // Example: from item 3, dragging toward 2 reports position 2, so the flag
                    // becomes true. Dragging toward 4 reports 3, which equals mCurItem, and
                    // returns with the flag unchanged.
                    if (position == mCurItem) {
                        return
                    }
                    mIsReverseScroll = position < mCurItem
                }

                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // Selecting the last loaded item asks for the next page. Example: 10 items,
                    // selecting index 9 with page 1 requests page 2.
                    if (position + 1 == mVideoList.size) {
                        if (NetworkUtils.isConnected()) {
                            page++
                            getShortVideoDOList(page)
                        } else {
                            EasyToast.DEFAULT.show("请检查网络是否连接！")
                        }
                    }
                    // Avoids restarting the video that is already playing, such as index 0 right
                    // after the first load.
                    if (position == mCurPos) {
                        return
                    }
                    startPlay(position)
                }

                override fun onPageScrollStateChanged(state: Int) {
                    super.onPageScrollStateChanged(state)
                    // The drag start is the baseline that onPageScrolled compares against.
                    if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                        mCurItem =
                            requireView().findViewById<VerticalViewPager>(R.id.mViewPager).currentItem
                    }
                    // Preloading around the current index runs only while the pager is idle and is
                    // paused during drags and settling.
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        mPreloadManager!!.resumePreload(mCurPos, mIsReverseScroll)
                    } else {
                        mPreloadManager!!.pausePreload(mCurPos, mIsReverseScroll)
                    }
                }
            })
    }

    /**
     * Scans the pager's attached children for the holder bound to position and does nothing if
     * none is attached. It then rebinds the shared player to that page and starts it, and records
     * the position and videoId. Finally it reports a view and fetches details, whose success
     * restarts the watch timer.
     */
    internal fun startPlay(position: Int) {
        val count: Int = requireView().findViewById<VerticalViewPager>(R.id.mViewPager).childCount
        for (i in 0 until count) {
            val itemView: View =
                requireView().findViewById<VerticalViewPager>(R.id.mViewPager).getChildAt(i)
            // Every pager child is expected to carry its Tiktok2Adapter.ViewHolder as its tag.
            val viewHolder =
                itemView.tag as Tiktok2Adapter.ViewHolder
            if (viewHolder.mPosition == position) {
                // Stops the previous video and detaches the view before it is re-parented, since a
                // view can have only one parent.
                mVideoView.release()
                Utils.removeViewFormParent(mVideoView)
                val videoBean = mVideoList[position]
                // The URL played is the one the preload manager returns for the item's url, not
                // the raw url itself.
                val playUrl = mPreloadManager!!.getPlayUrl(videoBean.url)
                L.i("startPlay: position: $position  url: $playUrl")
                mVideoView.setUrl(playUrl)
                mController.addControlComponent(viewHolder.mTikTokView, true)
                // Index 0 places the video beneath the container's other children, which are drawn
                // after it.
                viewHolder.mPlayerContainer.addView(mVideoView, 0)
                mVideoView.start()
                mCurPos = position
                // videoId is read later by the watch timer, so it must follow the playing video.
                videoId = videoBean.id ?: ""
                getVideoLook(videoId)
                getVideoDetails(videoBean.id ?: "", viewHolder)
                break
            }
        }
    }

    var videoId = ""
    override fun onStart() {
        super.onStart()
        Log.e("Rowan", "onStart")
    }

    /**
     * Skips resuming while an event has paused playback or the fragment is hidden.
     */
    override fun onResume() {
        super.onResume()
        if (isResume && !isHidden) {
            mVideoView.resume()
        }
        Log.e("Rowan", "onResume" + isResume)
    }

    /**
     * Pauses when hidden and resumes when shown, independent of isResume.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (hidden) {
            mVideoView.pause()
        } else {
            mVideoView.resume()
        }

    }

    /**
     * Normally pauses. Right after a comment tap it only resets the flag, so playback continues
     * behind the comment screen.
     */
    override fun onPause() {
        super.onPause()
        if (isNODialog) {
            mVideoView.pause()
        } else {
            isNODialog = true
        }
    }

    /**
     * Handles two event types and ignores all others.
     */
    @Subscribe
    fun onEvent(bean: EventBean) {
        when (bean.eventType) {
            EventConstant.RefreshStartVideoNewsNum -> {
                // bean.position carries a video id here. Type "1" adds a comment and any other
                // type removes one: for example comment_num 7 becomes 8 or 6 for the matching
                // item. The new value is written to the last tapped comment view.
                if (bean.type == "1") {
                    mVideoList.forEachIndexed { index, videoListBean ->
                        if (videoListBean.id == bean.position) {
                            mVideoList[index].comment_num = mVideoList[index].comment_num + 1
                            tvComment?.text = mVideoList[index].comment_num.toString()
                        }
                    }
                } else {
                    mVideoList.forEachIndexed { index, videoListBean ->
                        if (videoListBean.id == bean.position) {
                            mVideoList[index].comment_num = mVideoList[index].comment_num - 1
                            tvComment?.text = mVideoList[index].comment_num.toString()
                        }
                    }
                }

            }
            EventConstant.RefreshStartColorVideo -> {
                // Values other than "0" and "1" change nothing.
                when (bean.position) {
                    "0" -> {
                        mVideoView.pause()
                        isResume = false
                    }
                    "1" -> {
                        mVideoView.resume()
                        isResume = true
                    }
                }
            }
        }
    }

    /**
     * Removing the watch callbacks stops further ticks and reports after the fragment is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        mVideoView.release()
        if (mPreloadManager != null) {
            mPreloadManager!!.removeAllPreloadTask()
        }
        watchHandler.removeCallbacks(watchRunnable)
    }

    /**
     * Appends the page's items to the shared list and refreshes the adapter. Only a page-1 load
     * resets the pager to item 0 and schedules playback.
     */
    fun getShortVideoDOList(offset: Int) {
        mMainModel.getVideoList(offset, object : BaseCallback<BaseResponse<List<VideoListBean>>> {
            override fun onSuccess(result: BaseResponse<List<VideoListBean>>) {
                // An empty later page rolls page back, so the next end-of-list selection asks for
                // the same page again; a first page without data adds nothing.
                if (result.data.isNullOrEmpty() && offset > 1) {
                    page--
                    EasyToast.DEFAULT.show("已经到底了")
                } else {
                    result.data?.forEach {
                        mVideoList.add(it)
                    }
                    mTiktok2Adapter.notifyDataSetChanged()
                    if (offset == 1) {
                        view?.findViewById<VerticalViewPager>(R.id.mViewPager)?.currentItem =
                            0
                        view?.findViewById<VerticalViewPager>(R.id.mViewPager)
                            ?.post(object : Runnable {
                                override fun run() {
                                    startPlay(0)
                                }
                            })
                    }
                }
            }

            override fun onError(message: String) {
                EasyToast.DEFAULT.show(message)
                // A failed later page rolls page back, as an empty one does.
                if (offset > 1) page--
            }
        })
    }

    /**
     * The view report ignores both outcomes.
     */
    fun getVideoLook(videoId: String) {
        mMainModel.getVideoLook(videoId, object : BaseCallback<BaseResponse<NullBean>> {
            override fun onSuccess(result: BaseResponse<NullBean>) {

            }

            override fun onError(message: String) {

            }
        })
    }

    /**
     * Watch timer: watchedSeconds counts seconds for the current video and watchVideoTime is the
     * threshold, 5 by default.
     */
    var watchHandler = Handler()
    var watchVideoTime = 5
    private var watchedSeconds = 0L

    // Counts watched seconds and reports the video as watched once the threshold is passed.
    private val watchRunnable = object : Runnable {
        override fun run() {
            // The runnable reschedules itself before the check. Once the count exceeds the threshold
            // it reports on every tick until a report succeeds and removes it. Example: threshold
            // 5 gives the first report on the 6th tick.
            watchedSeconds++
            watchHandler.postDelayed(this, 1000)
            Log.e("jishi->",watchedSeconds.toString())
            if (watchedSeconds > watchVideoTime) {
                getWatchVideo(videoId)
            }
        }
    }

    /**
     * Success stops the watch timer; on error the timer keeps running and the next tick reports
     * again.
     */
    fun getWatchVideo(videoId: String) {
        mMainModel.getWatchVideo(videoId, object : BaseCallback<BaseResponse<NullBean>> {
            override fun onSuccess(result: BaseResponse<NullBean>) {
                watchHandler.removeCallbacks(watchRunnable)
            }

            override fun onError(message: String) {

            }
        })
    }

    /**
     * On success it resets the watch counter, takes the threshold from the details (5 when absent)
     * and restarts the timer. It then updates the follow button, the counts and the praise icon of
     * the given holder. On error it only shows a toast.
     */
    fun getVideoDetails(videoId: String, viewHolder: Tiktok2Adapter.ViewHolder) {
        mMainModel.getVideoDetails(
            videoId,
            object : BaseCallback<BaseResponse<VideoListBean>> {

                override fun onSuccess(result: BaseResponse<VideoListBean>) {
                    watchedSeconds = 0;
                    watchVideoTime = result.data?.watch_video_time ?: 5
                    // Removing before posting keeps a single chain of ticks; two chains would
                    // count each second twice.
                    watchHandler.removeCallbacks(watchRunnable)
                    watchHandler.postDelayed(watchRunnable, 1000)
                    // Only follow == 0 shows the follow button; any other value, or missing data,
                    // hides it.
                    if (result.data?.follow == 0) {
                        viewHolder.ivAttention?.visibility = View.VISIBLE
                    } else {
                        viewHolder.ivAttention?.visibility = View.GONE
                    }
                    viewHolder.mNews.text = result.data?.comment_num.toString()
                    viewHolder.mCollect.text = result.data?.praise_num.toString()

                    var praiseIcon = ContextCompat.getDrawable(
                        mContext,
                        R.mipmap.dainzan
                    );
                    var praisedIcon = ContextCompat.getDrawable(
                        mContext,
                        R.mipmap.dainzanfill
                    );
                    // praise == 1 shows the filled icon; anything else shows the plain one.
                    if (result.data?.praise == 1) {
                        viewHolder.mCollect.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            praisedIcon,
                            null,
                            null
                        )
                        viewHolder.mCollect.compoundDrawablePadding = 4;
                    } else {
                        viewHolder.mCollect.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            praiseIcon,
                            null,
                            null
                        )
                        viewHolder.mCollect.compoundDrawablePadding = 4;
                    }
                }

                override fun onError(message: String) {
                    EasyToast.DEFAULT.show(message)
                }
            })
    }

    /**
     * Sends the stored "openId" (empty when absent) and the target user's id. Success hides the
     * follow button stored by the last onAttention.
     */
    fun getUserFollow(unionid: String) {
        mMainModel.getUserFollow(
            SharedPreferencesManager.loadString("openId", ""),
            unionid,
            object : BaseCallback<BaseResponse<NullBean>> {
                override fun onSuccess(result: BaseResponse<NullBean>) {
                    ivAttention?.visibility = View.GONE
                }

                override fun onError(message: String) {
                    EasyToast.DEFAULT.show(message)
                }
            })
    }

    /**
     * On success it marks the item praised, raises its count, for example 12 to 13, and shows the
     * filled icon and new count on the tapped view. position must still index the same item in
     * mVideoList.
     */
    fun getVideoPraise(strId: String, position: Int, mCollect: TextView) {
        mMainModel.getVideoPraise(strId, object : BaseCallback<BaseResponse<NullBean>> {
            override fun onSuccess(result: BaseResponse<NullBean>) {
                mVideoList[position].praise = 1
                mVideoList[position].praise_num = mVideoList[position].praise_num + 1
                mCollect.setCompoundDrawablesWithIntrinsicBounds(null, praisedIcon, null, null)
                mCollect.compoundDrawablePadding = 4;
                mCollect.text = mVideoList[position].praise_num.toString()
            }

            override fun onError(message: String) {
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    /**
     * Reverses a praise: the flag becomes 0 and the count drops, for example 13 to 12, with the
     * plain icon shown.
     */
    fun getCancelPraise(strId: String, position: Int, mCollect: TextView) {
        mMainModel.getCancelPraise(strId, object : BaseCallback<BaseResponse<NullBean>> {
            override fun onSuccess(result: BaseResponse<NullBean>) {
                mVideoList[position].praise = 0
                mVideoList[position].praise_num = mVideoList[position].praise_num - 1
                mCollect.setCompoundDrawablesWithIntrinsicBounds(null, praiseIcon, null, null)
                mCollect.compoundDrawablePadding = 4;
                mCollect.text = mVideoList[position].praise_num.toString()
            }

            override fun onError(message: String) {
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    /**
     * Sets the collect flag and swaps the icon only; no count is kept for collects.
     */
    fun getVideoCollect(strId: String, position: Int, mShare: TextView) {
        mMainModel.getVideoCollect(strId, object : BaseCallback<BaseResponse<NullBean>> {
            override fun onSuccess(result: BaseResponse<NullBean>) {
                mVideoList[position].collect = 1
                mShare.setCompoundDrawablesWithIntrinsicBounds(null, collectedIcon, null, null)
                mShare.compoundDrawablePadding = 4;
            }

            override fun onError(message: String) {
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    /**
     * Clears the collect flag and restores the plain collect icon.
     */
    fun getVideoCancelCollect(strId: String, position: Int, mShare: TextView) {
        mMainModel.getVideoCancelCollect(strId, object : BaseCallback<BaseResponse<NullBean>> {
            override fun onSuccess(result: BaseResponse<NullBean>) {
                mVideoList[position].collect = 0
                mShare.setCompoundDrawablesWithIntrinsicBounds(null, collectIcon, null, null)
                mShare.compoundDrawablePadding = 4;
            }

            override fun onError(message: String) {
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    /**
     * Supplies the layout the base fragment inflates; the pager and push button looked up above
     * come from it.
     */
    override fun initView(): Int = R.layout.fragment_home
}
