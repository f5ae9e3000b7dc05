/*
 * Checks the fans and following list screen and the liked and collected video grid, each opened
 * with a title and an id that selects which list is shown. Follow state is read straight from user
 * 1's set in backend state, a live object, so assertions see each change as soon as its request
 * finishes. Rows are read through row(), which lays the list out first because Robolectric draws
 * no frames. The last test empties the backend sets and refreshes both screens, counting adapter
 * change notifications to prove the old rows are dropped.
 */
package com.calderix.svideo.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.calderix.svideo.R
import com.calderix.svideo.startBackend
import com.calderix.svideo.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.calderix.svideo.logIn
import com.calderix.svideo.changesOf
import com.calderix.svideo.row
import com.calderix.svideo.shownRows
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout

@RunWith(RobolectricTestRunner::class)
class FansAndLiveTest {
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

    /**
     * In these tests id 1 opens fans or liked videos and id 2 opens following or collected ones,
     * with name as the screen title.
     */
    private fun intent(cls: Class<*>, name: String, id: String) =
        Intent(RuntimeEnvironment.getApplication(), cls).putExtra("name", name).putExtra("id", id)

    /**
     * Each row is laid out before being read, so a row beyond the laid-out height fails inside
     * row.
     */
    private fun names(list: RecyclerView) =
        (0 until list.adapter!!.itemCount).map { row(list, it).findViewById<TextView>(R.id.tvName).text.toString() }

    /**
     * Follow and unfollow buttons swap visibility, so the test reads which one is visible.
     */
    private fun shown(row: View, id: Int) = row.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun fansAndFollowingListsFollowAndUnfollow() {
        val following = backend.state().user("1").following
        val fans = Robolectric.buildActivity(FansActivity::class.java, intent(FansActivity::class.java, "粉丝", "1")).setup().get()
        assertEquals("粉丝", fans.findViewById<TextView>(R.id.tvTitle).text.toString())
        val fanList = fans.findViewById<RecyclerView>(R.id.rvFans)
        // The first load may take up to 60 s instead of the default 10 s.
        waitUntil(60000) { fanList.adapter!!.itemCount == 1 }
        assertEquals(listOf("阿杰"), names(fanList))
        row(fanList, 0).findViewById<View>(R.id.tvFollow).performClick()
        waitUntil { shown(row(fanList, 0), R.id.tvCancleFollow) }
        // Following the only fan adds user 3 next to user 2, whom user 1 already followed.
        assertEquals(setOf("2", "3"), following)
        row(fanList, 0).performClick()
        val center = shadowOf(fans).nextStartedActivity
        // Tapping a row opens that user's page with their id, here 3.
        assertEquals("com.calderix.svideo.activity.UserCenterActivity", center.component?.className)
        assertEquals("3", center.getStringExtra("id"))

        val follows = Robolectric.buildActivity(FansActivity::class.java, intent(FansActivity::class.java, "关注", "2")).setup().get()
        val list = follows.findViewById<RecyclerView>(R.id.rvFans)
        waitUntil { list.adapter!!.itemCount == 2 }
        assertEquals(listOf("阿杰", "好物小铺"), names(list))
        // Row 1 is user 2, so unfollowing it leaves only 3 in the set.
        row(list, 1).findViewById<View>(R.id.tvCancleFollow).performClick()
        waitUntil { shown(row(list, 1), R.id.tvFollow) }
        assertEquals(setOf("3"), following)
    }

    @Test
    fun likedAndCollectedVideos() {
        // The state's monitor is held while writing, since the backend answers requests on other
        // threads.
        synchronized(backend.state()) {
            backend.state().user("1").praised.addAll(listOf("4", "1"))
            backend.state().user("1").collected.add("2")
        }
        val liked = Robolectric.buildActivity(LiveActivity::class.java, intent(LiveActivity::class.java, "喜欢", "1")).setup().get()
        assertEquals("喜欢", liked.findViewById<TextView>(R.id.tvTitle).text.toString())
        val grid = liked.findViewById<RecyclerView>(R.id.dataView)
        waitUntil(60000) { grid.adapter!!.itemCount == 2 }
        assertEquals("12", row(grid, 0).findViewById<TextView>(R.id.tvNum).text.toString())
        // The grid does not follow insertion order: row 1 opens video 4, although 4 was added
        // first.
        row(grid, 1).performClick()
        val open = shadowOf(liked).nextStartedActivity
        assertEquals("com.calderix.svideo.video.VideoInfoActivity", open.component?.className)
        assertEquals("4", open.getStringExtra("id"))
        assertEquals(0, open.getIntExtra("type", -1))
        val collected = Robolectric.buildActivity(LiveActivity::class.java, intent(LiveActivity::class.java, "收藏", "2")).setup().get()
        val grid2 = collected.findViewById<RecyclerView>(R.id.dataView)
        waitUntil { grid2.adapter!!.itemCount == 1 }
        assertEquals("30", row(grid2, 0).findViewById<TextView>(R.id.tvNum).text.toString())
    }

    @Test
    fun emptiedFollowingAndCollectedListsLeaveNoRowsAfterARefresh() {
        synchronized(backend.state()) { backend.state().user("1").collected.add("2") }
        val follows = Robolectric.buildActivity(FansActivity::class.java, intent(FansActivity::class.java, "关注", "2")).setup().get()
        val collected = Robolectric.buildActivity(LiveActivity::class.java, intent(LiveActivity::class.java, "收藏", "2")).setup().get()
        val lists = listOf(follows.findViewById<RecyclerView>(R.id.rvFans), collected.findViewById<RecyclerView>(R.id.dataView))
        // Both lists must show their one row before the sets are emptied, so the refresh has
        // something to drop.
        waitUntil(60000) { lists.all { shownRows(it) == 1 } }
        synchronized(backend.state()) { backend.state().user("1").let { it.following.clear(); it.collected.clear() } }
        // Counting starts after the first load, so a single change per list can only come from the
        // refresh.
        val changes = lists.map { changesOf(it) }
        // startRefresh runs the same reload a pull-down gesture would.
        for (a in listOf(follows, collected)) a.findViewById<TwinklingRefreshLayout>(R.id.refreshView).startRefresh()
        // The emptied lists reach their adapters, which tell the lists: no stale row is left to tap.
        waitUntil { changes.all { it() == 1 } }
        // Laid out again, both lists show no rows.
        assertEquals(listOf(0, 0), lists.map { shownRows(it) })
    }
}
