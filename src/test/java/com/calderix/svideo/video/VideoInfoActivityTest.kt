/*
 * Drives UserCenterActivity and VideoInfoActivity under Robolectric against a backend started per
 * test, with user "1" logged in before each test. openVideo builds VideoInfoActivity and waits
 * until the pager's shared player is attached, then returns the controller and page 0. The tests
 * check a follow made from a video page, the retry of a failed load-more, deleting one's own
 * video, and the server refusing to delete another user's video.
 */
package com.calderix.svideo.video

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import backend.State
import com.aaron.baselib.manager.SharedPreferencesManager
import com.calderix.svideo.R
import com.calderix.svideo.activity.UserCenterActivity
import com.calderix.svideo.startBackend
import com.calderix.svideo.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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
import com.calderix.svideo.logIn
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout

@RunWith(RobolectricTestRunner::class)
class VideoInfoActivityTest {
    private lateinit var backend: Backend

    @Before
    fun setUp() {
        backend = startBackend()
        logIn(backend, "1")
    }

    @After
    fun tearDown() {
        backend.stop()
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Reads and edits of State hold the State object's monitor, like the other tests do.
     */
    private fun <T> backend(read: backend.State.() -> T): T = synchronized(backend.state()) { backend.state().read() }

    /** VideoInfoActivity as a grid opens it, once its video plays. */
    private fun openVideo(intent: Intent): Pair<ActivityController<VideoInfoActivity>, Tiktok2Adapter.ViewHolder> {
        val info = Robolectric.buildActivity(VideoInfoActivity::class.java, intent).setup()
        val pager = info.get().findViewById<VerticalViewPager>(R.id.mViewPager)!!
        waitUntil { playing(pager) != null }
        return info to page(pager, 0)
    }

    @Test
    fun anotherUsersPageWithTheirVideosAndFollow() {
        val user = Robolectric.buildActivity(UserCenterActivity::class.java, Intent().putExtra("id", "3")).setup()
        val a = user.get()
        val grid = a.findViewById<RecyclerView>(R.id.dataView)
        // Both the grid and the header must be filled before the counts are read.
        waitUntil { grid.childCount == 1 && text(a, R.id.tvName) == "阿杰" }
        assertEquals("篮球爱好者", text(a, R.id.tvContent))
        assertEquals("0", text(a, R.id.tFans))
        assertEquals("2", text(a, R.id.tAttention))
        assertEquals("作品  1", text(a, R.id.tvZpNum))
        // Visiting user 3 leaves openId at the logged-in user "1".
        assertEquals("1", SharedPreferencesManager.loadString("openId", ""))
        grid.getChildAt(0).performClick()
        val started = shadowOf(a).nextStartedActivity
        assertEquals("4", started.getStringExtra("id"))
        assertEquals(2, started.getIntExtra("type", -1))
        val (info, p) = openVideo(started)
        // Opened from a user's page (type 2), the video shows no delete button.
        assertEquals(View.GONE, info.get().findViewById<View>(R.id.tvDel).visibility)
        p.ivAttention.performClick()
        waitUntil { p.ivAttention.visibility == View.GONE }
        assertTrue(backend { user("1").following.contains("3") })
        // Opened from a user's page, the avatar leads back to it.
        p.image.performClick()
        assertTrue(info.get().isFinishing)
        info.destroy()
        user.destroy()
        // A freshly built page shows one fan, so the follow was stored by the server and not only
        // on screen.
        val again = Robolectric.buildActivity(UserCenterActivity::class.java, Intent().putExtra("id", "3")).setup()
        waitUntil { text(again.get(), R.id.tFans) == "1" }
        again.destroy()
    }

    @Test
    fun aFailedLoadMoreOfAUsersVideosAsksForThatPageAgain() {
        // Ten extra videos for user 3 plus the one seeded make 11, so the first load shows 10 and
        // one remains for the next page.
        backend { for (i in 1..10) videos["x$i"] = State.Video().apply { id = "x$i"; userId = "3"; url = "files/x$i.mp4"; seq = -i.toLong() } }
        val a = Robolectric.buildActivity(UserCenterActivity::class.java, Intent().putExtra("id", "3")).setup().get()
        val grid = a.findViewById<RecyclerView>(R.id.dataView)
        val refresh = a.findViewById<TwinklingRefreshLayout>(R.id.refreshView)
        waitUntil { grid.adapter!!.itemCount == 10 }
        // Removing user 3 makes the next page request fail; after restoring, the retry must ask
        // for the same page. If the page number had advanced, the reply would be empty and the
        // count would stay 10 instead of 11.
        val user = backend { users.remove("3")!! }
        refresh.startLoadMore()
        waitUntil { ShadowToast.getTextOfLatestToast() == "用户不存在" }
        backend { users["3"] = user }
        refresh.startLoadMore()
        // Either outcome ends the wait, so a wrong page fails at the assertion instead of timing
        // out.
        waitUntil { grid.adapter!!.itemCount > 10 || ShadowToast.getTextOfLatestToast() == "没有更多了" }
        assertEquals(11, grid.adapter!!.itemCount)
    }

    @Test
    fun myVideoOpenedFromAGridCanBeDeleted() {
        // Video 3 belongs to user 1, so type 1 offers deletion, and confirming it finishes the
        // screen and removes the video.
        val (info, p) = openVideo(Intent().putExtra("id", "3").putExtra("type", 1))
        assertEquals("周末去爬山", p.mTitle.text.toString())
        info.get().findViewById<View>(R.id.tvDel).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnOk).performClick()
        waitUntil { info.get().isFinishing }
        assertNull(backend { video("3") })
        info.destroy()
    }

    @Test
    fun typeDecidesTheAvatarAndTheServerGuardsDeletion() {
        // With type 0 there is no delete button, and the avatar opens UserCenterActivity for the
        // video's author, user "2".
        val (info, p) = openVideo(Intent().putExtra("id", "1").putExtra("type", 0))
        assertEquals(View.GONE, info.get().findViewById<View>(R.id.tvDel).visibility)
        p.image.performClick()
        val started = shadowOf(info.get()).nextStartedActivity
        assertEquals(UserCenterActivity::class.java.name, started.component?.className)
        assertEquals("2", started.getStringExtra("id"))
        info.destroy()
        // Someone else's video: the server refuses the deletion and the screen stays.
        val (other, _) = openVideo(Intent().putExtra("id", "1").putExtra("type", 1))
        other.get().findViewById<View>(R.id.tvDel).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnOk).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "只能删除自己的作品" }
        assertNotNull(backend { video("1") })
        assertFalse(other.get().isFinishing)
        other.destroy()
    }
}
