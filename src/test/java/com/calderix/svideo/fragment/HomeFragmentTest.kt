/*
 * Exercises the home video feed of MainActivity, and the single-video and comment screens it
 * opens, against a local backend seeded with six videos. Each test builds the activity through
 * openHome or by hand and stores it in main, which tearDown destroys before stopping the backend.
 * Pages are reached with select, which jumps the pager and drains the main looper so that the
 * page-change callbacks run. Server state is read and written only through backend, under the
 * state object's lock, so a read never interleaves with other code that synchronizes on the same
 * object. idleFor moves the looper clock, for timers such as the watch report.
 */
package com.calderix.svideo.fragment

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import backend.State
import com.calderix.svideo.MainActivity
import com.calderix.svideo.R
import com.calderix.svideo.activity.GoodsDetailsActivity
import com.calderix.svideo.activity.PushAdActivity
import com.calderix.svideo.activity.PushWorksActivity
import com.calderix.svideo.dialog.VideoCommentActivityDialog
import com.calderix.svideo.startBackend
import com.calderix.svideo.video.Tiktok2Adapter
import com.calderix.svideo.video.VerticalViewPager
import com.calderix.svideo.video.VideoInfoActivity
import com.calderix.svideo.video.icon
import com.calderix.svideo.video.page
import com.calderix.svideo.video.playing
import com.calderix.svideo.waitUntil
import com.dueeeke.videoplayer.player.VideoView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import com.calderix.svideo.logIn
import com.calderix.svideo.tab
import com.calderix.svideo.bean.VideoListBean
import com.google.gson.Gson
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import io.reactivex.plugins.RxJavaPlugins

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    private lateinit var backend: Backend
    /**
     * lateinit: a test that never assigns it makes tearDown throw when main.destroy() reads it.
     */
    private lateinit var main: ActivityController<MainActivity>

    @Before
    fun setUp() {
        backend = startBackend()
        logIn(backend, "1")
    }

    @After
    fun tearDown() {
        main.destroy()
        backend.stop()
    }

    /** The home tab with its first video playing; the seed feed is videos 5, 6 (an ad), 4, 3, 2, 1. */
    private fun openHome(): VerticalViewPager {
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val pager = main.get().findViewById<VerticalViewPager>(R.id.mViewPager)!!
        // The feed counts as shown only once a page holds a playing player.
        waitUntil { playing(pager) != null }
        return pager
    }

    private fun select(pager: VerticalViewPager, position: Int): Tiktok2Adapter.ViewHolder {
        // Passing false jumps straight to the page, with no scrolling animation; the idle then
        // runs the queued page-change work.
        pager.setCurrentItem(position, false)
        shadowOf(Looper.getMainLooper()).idle()
        return page(pager, position)
    }

    /**
     * Both reads and seed writes go through here, on the lock of the state object.
     */
    private fun <T> backend(read: State.() -> T): T = synchronized(backend.state()) { backend.state().read() }

    private fun idleFor(seconds: Long) {
        // Advances the main looper's clock, then sleeps so that network threads can answer, then
        // runs the callbacks those answers posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun feedPlaysPagesAndReportsLookAndWatch() {
        backend {
            // The assertions below place these after the six seed videos, x1 first. A first page
            // of 10 therefore ends with x4, and page 2 holds x5 to x10.
            for (i in 1..10) videos["x$i"] = State.Video().apply {
                id = "x$i"; userId = "3"; url = "files/x$i.mp4"; coverImg = "files/x$i.png"; content = "第${i}条"; seq = -i.toLong()
            }
            // The details answer carries this as the watch threshold, in seconds.
            video("5").watchVideoTime = 3
        }
        val pager = openHome()
        val (holder, player) = playing(pager)!!
        assertEquals(0, holder.mPosition)
        assertEquals("做一道家常菜", holder.mTitle.text.toString())
        assertEquals(backend.baseUrl() + "files/seed_video_5.mp4", player.url)
        assertEquals(VideoView.STATE_PLAYING, player.currentPlayState)
        // 6 seed videos plus x1 to x4 make the first page of 10.
        assertEquals(10, pager.adapter!!.count)
        // Showing a video reports one look for it.
        waitUntil { backend { video("5").lookNum } == 1 }
        // The watch timer starts with the details answer; its threshold (3 s) is the server's.
        val home = main.get().supportFragmentManager.fragments[0] as HomeFragment
        waitUntil { home.watchVideoTime == 3 }
        idleFor(3)
        // After 3 s the threshold has only just been reached, so no watch has been reported yet; 1
        // s more sends exactly one report, and 5 s after that there is still only one.
        assertEquals(0, backend { video("5").watchNum })
        idleFor(1)
        waitUntil { backend { video("5").watchNum } == 1 }
        idleFor(5)
        assertEquals(1, backend { video("5").watchNum })
        // The last item of page 1 asks for page 2; the last of page 2 finds no more.
        select(pager, 9)
        // Reaching position 9, the last of page 1, loads page 2 and adds 6 items: 10 + 6 = 16.
        waitUntil { pager.adapter!!.count == 16 }
        assertEquals(backend.baseUrl() + "files/x4.mp4", playing(pager)!!.second.url)
        waitUntil { backend { video("x4").lookNum } == 1 }
        // Video 5 keeps its one look, so paging on reports looks only for the video shown.
        assertEquals(1, backend { video("5").lookNum })
        select(pager, 15)
        waitUntil { ShadowToast.getTextOfLatestToast() == "已经到底了" }
        // The empty third page leaves the page number at 2.
        assertEquals(2, home.page)
        assertEquals(16, pager.adapter!!.count)
    }

    /** Like, unlike, collect and uncollect the video of a page, checked on the page and on the server. */
    private fun toggleLikeAndCollect(p: Tiktok2Adapter.ViewHolder, id: String) {
        // Counts are taken before the clicks, so the checks hold for any seeded values.
        val likes = backend { video(id).praiseNum }
        val collects = backend { video(id).collectNum }
        // Going by the counters it moves, mCollect toggles the like (praiseNum and praised), and
        // mShare toggles the collect (collectNum and collected).
        p.mCollect.performClick()
        waitUntil { p.mCollect.text.toString() == "${likes + 1}" }
        assertEquals(R.mipmap.dainzanfill, icon(p.mCollect))
        assertEquals(likes + 1, backend { video(id).praiseNum })
        assertTrue(backend { user("1").praised.contains(id) })
        p.mCollect.performClick()
        waitUntil { p.mCollect.text.toString() == "$likes" }
        assertEquals(R.mipmap.dainzan, icon(p.mCollect))
        assertFalse(backend { user("1").praised.contains(id) })
        p.mShare.performClick()
        waitUntil { icon(p.mShare) == R.mipmap.dain }
        assertEquals(collects + 1, backend { video(id).collectNum })
        assertTrue(backend { user("1").collected.contains(id) })
        p.mShare.performClick()
        waitUntil { icon(p.mShare) == R.mipmap.ddsdfgas }
        assertEquals(collects, backend { video(id).collectNum })
        assertFalse(backend { user("1").collected.contains(id) })
    }

    @Test
    fun likeAndCollectOnTheFeedAndOnOneVideo() {
        val pager = openHome()
        toggleLikeAndCollect(page(pager, 0), "5")
        // The same checks run on the single-video screen for video 2, opened with type 0.
        val info = Robolectric.buildActivity(VideoInfoActivity::class.java,
            Intent().putExtra("id", "2").putExtra("type", 0)).setup()
        val infoPager = info.get().findViewById<VerticalViewPager>(R.id.mViewPager)!!
        waitUntil { playing(infoPager) != null }
        toggleLikeAndCollect(page(infoPager, 0), "2")
        info.destroy()
    }

    @Test
    fun followTheAuthorOfAVideo() {
        val pager = openHome()
        // Video 6's author (2) is followed already, video 4's (3) is not.
        assertEquals(View.GONE, select(pager, 1).ivAttention.visibility)
        val p = select(pager, 2)
        assertEquals(View.VISIBLE, p.ivAttention.visibility)
        p.ivAttention.performClick()
        waitUntil { p.ivAttention.visibility == View.GONE }
        assertTrue(backend { user("1").following.contains("3") })
        // Following also sends a message to the followed user.
        assertEquals("小鹿 关注了你", backend { messagesOf("3").last().content })
    }

    @Test
    fun commentsListPostAndDeleteFollowedByTheFeed() {
        val pager = openHome()
        // Position 5 is video 1, which starts with two comments.
        val p = select(pager, 5)
        assertEquals("2", p.mNews.text.toString())
        p.mNews.performClick()
        val started = shadowOf(main.get()).nextStartedActivity
        assertEquals(VideoCommentActivityDialog::class.java.name, started.component?.className)
        // The comment sheet is started with the video's id, and the test then builds it from that
        // same intent.
        assertEquals("1", started.getStringExtra("id"))
        val sheet = Robolectric.buildActivity(VideoCommentActivityDialog::class.java, started).setup()
        val list = sheet.get().findViewById<RecyclerView>(R.id.dataView)
        waitUntil { list.childCount == 2 }
        assertEquals("阿杰", list.getChildAt(0).findViewById<TextView>(R.id.tvCommentName).text.toString())
        assertEquals("看起来不错", list.getChildAt(1).findViewById<TextView>(R.id.tvContent).text.toString())
        // An empty comment is refused on the spot; a written one is posted.
        sheet.get().findViewById<View>(R.id.etComment).performClick()
        // Tapping the comment field opens a separate input dialog, which stays open when the
        // comment is refused.
        val input = ShadowDialog.getLatestDialog()
        input.findViewById<View>(R.id.btSend).performClick()
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast())
        assertTrue(input.isShowing)
        input.findViewById<EditText>(R.id.etComment).setText("好看")
        input.findViewById<View>(R.id.btSend).performClick()
        // The new comment shows at the top, and both the page counter and the server count go from
        // 2 to 3.
        waitUntil { list.childCount == 3 }
        assertEquals("好看", list.getChildAt(0).findViewById<TextView>(R.id.tvContent).text.toString())
        assertEquals("3", p.mNews.text.toString())
        assertEquals(3, backend { video("1").commentNum })
        // Long press, confirm: the comment goes.
        list.getChildAt(0).performLongClick()
        // The confirm button of the long-press dialog deletes the comment.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnOk).performClick()
        waitUntil { list.adapter!!.itemCount == 2 }
        assertEquals("2", p.mNews.text.toString())
        // Only the posted comment is gone from the server; the comments that were there before
        // remain.
        assertEquals(listOf("看起来不错", "已下单"), backend { comments.map { it.content } })
        sheet.destroy()
    }

    @Test
    fun attentionOnAVideoWithoutAnAuthorIsNoCrash() {
        val pager = openHome()
        val home = main.get().supportFragmentManager.fragments[0] as HomeFragment
        // An entry with only an id and a url, so it has no author; appended after the six seed
        // videos, it sits at position 6.
        home.mVideoList.add(Gson().fromJson("""{"id":"x","url":"files/x.mp4"}""", VideoListBean::class.java))
        pager.adapter!!.notifyDataSetChanged()
        val p = select(pager, 6)
        p.ivAttention.performClick()
        // The follow button stays visible, because nothing is followed.
        assertEquals(View.VISIBLE, p.ivAttention.visibility)
    }

    @Test
    fun aFirstFeedPageWithoutDataIsNoCrash() {
        // The feed list request is answered without data.
        backend.noData = "getVideoList"
        var crash: Throwable? = null
        // Errors that reach RxJava's global handler are caught here; resetting it in finally keeps
        // the hook from outlasting the test.
        RxJavaPlugins.setErrorHandler { crash = it }
        try {
            main = Robolectric.buildActivity(MainActivity::class.java).setup()
            idleFor(1)
            assertEquals(null, crash)
        } finally {
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun aFailedLoadMoreOfCommentsAsksForThatPageAgain() {
        openHome()
        // 9 added + 2 seed = 11 comments on video 1, so the first page holds 10 and the second
        // holds 1.
        backend { for (i in 1..9) comments.add(State.Comment().apply { id = "k$i"; videoId = "1"; userId = "2"; content = "评论$i"; time = now() }) }
        val sheet = Robolectric.buildActivity(VideoCommentActivityDialog::class.java, Intent().putExtra("id", "1")).setup()
        val list = sheet.get().findViewById<RecyclerView>(R.id.dataView)
        val refresh = sheet.get().findViewById<TwinklingRefreshLayout>(R.id.refreshView)
        waitUntil { list.adapter!!.itemCount == 10 }
        // While the video is unpublished, the load-more fails with a toast.
        backend { video("1").published = false }
        refresh.startLoadMore()
        waitUntil { ShadowToast.getTextOfLatestToast() == "视频不存在" }
        backend { video("1").published = true }
        refresh.startLoadMore()
        // Waiting for either outcome lets a request for the wrong page fail at the assert below,
        // instead of timing out.
        waitUntil { list.adapter!!.itemCount > 10 || ShadowToast.getTextOfLatestToast() == "没有更多了" }
        assertEquals(11, list.adapter!!.itemCount)
        sheet.destroy()
    }

    @Test
    fun goodsLinkOpensTheGoods() {
        val pager = openHome()
        // Video 5 has no goods link, so the link view is hidden.
        assertEquals(View.GONE, page(pager, 0).tvAddress.visibility)
        val p = select(pager, 4)
        assertEquals("不锈钢保温杯", p.tvAddress.text.toString())
        p.tvAddress.performClick()
        val started = shadowOf(main.get()).nextStartedActivity
        assertEquals(GoodsDetailsActivity::class.java.name, started.component?.className)
        assertEquals("1", started.getStringExtra("id"))
    }

    @Test
    fun publishChooserOpensVideoOrAdPublishing() {
        openHome()
        // Pairs each chooser option with the screen it has to start; the chooser is opened afresh
        // each round.
        for ((option, screen) in listOf(R.id.tvVideo to PushWorksActivity::class.java, R.id.tvAd to PushAdActivity::class.java)) {
            main.get().findViewById<View>(R.id.ivPush).performClick()
            val chooser = ShadowDialog.getLatestDialog()
            assertTrue(chooser.isShowing)
            chooser.findViewById<View>(option).performClick()
            // Choosing an option dismisses the chooser.
            assertFalse(chooser.isShowing)
            assertEquals(screen.name, shadowOf(main.get()).nextStartedActivity.component?.className)
        }
    }

    @Test
    fun backFromAnotherScreenOnAnotherTabTheFeedStaysPaused() {
        val player = playing(openHome())!!.second
        // Switching to tab 4 pauses the feed.
        tab(main, 4, MyFragment::class.java.name)
        assertEquals(VideoView.STATE_PAUSED, player.currentPlayState)
        // 喜欢 opened from the me tab, then Back.
        main.pause().stop().restart().start().resume()
        assertEquals(VideoView.STATE_PAUSED, player.currentPlayState)
    }
}
