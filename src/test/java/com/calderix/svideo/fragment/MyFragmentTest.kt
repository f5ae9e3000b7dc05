/*
 * Covers the me tab of MainActivity (tab 4) and the profile, avatar and settings screens it opens,
 * with user 1 logged in. main and me are lazy, so the activity is built on first use, after setUp
 * has logged in; tearDown destroys main, which builds it first if a test never used it. text reads
 * a TextView of the tab, and the waits on the first load allow 60 s.
 */
package com.calderix.svideo.fragment

import android.Manifest
import android.graphics.Color
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import backend.State
import com.aaron.baselib.manager.SharedPreferencesManager
import com.calderix.svideo.MainActivity
import com.calderix.svideo.R
import com.calderix.svideo.activity.LoginActivity
import com.calderix.svideo.activity.SettingActivity
import com.calderix.svideo.activity.UserInfoActivity
import com.calderix.svideo.startBackend
import com.calderix.svideo.waitUntil
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import com.calderix.svideo.logIn
import com.calderix.svideo.changesOf
import com.calderix.svideo.pick
import com.calderix.svideo.png
import com.calderix.svideo.pngOf
import com.calderix.svideo.row
import com.calderix.svideo.shownRows
import com.calderix.svideo.tab

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class MyFragmentTest {
    private lateinit var backend: Backend
    private val main by lazy { Robolectric.buildActivity(MainActivity::class.java).setup() }
    /**
     * Switches to tab 4 and returns that fragment's view.
     */
    private val me by lazy { tab(main, 4, MyFragment::class.java.name) }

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

    private fun text(id: Int) = me.findViewById<TextView>(id).text.toString()

    @Test
    fun meTabShowsProfileCountsAndMyVideosPaged() {
        val s = backend.state()
        synchronized(s) {
            // Two praised videos and one collected video, so the counts below read 2 and 1.
            s.user("1").praised.addAll(listOf("1", "2"))
            s.user("1").collected.add("2")
            for (i in 1..11) s.videos["m$i"] = State.Video().apply {
                // Eleven more works for user 1; their high seq puts them first, m11 at the top.
                id = "m$i"; userId = "1"; url = "files/m$i.mp4"; coverImg = "files/m$i.png"; seq = 5000L + i
            }
        }
        // 2 seed works + 11 added = 13.
        waitUntil(60000) { text(R.id.tvName) == "小鹿" && text(R.id.tvZpNum) == "作品  13" }
        assertEquals(listOf("记录生活的每一天", "1", "1", "2", "1"),
            listOf(R.id.tvContent, R.id.tFans, R.id.tAttention, R.id.tvLive, R.id.tvCollect).map { text(it) })
        val grid = me.findViewById<RecyclerView>(R.id.dataView)
        // The grid shows the first page of 10; one load-more brings the other 3, and the next
        // finds nothing.
        assertEquals(10, grid.adapter!!.itemCount)
        val refresh = me.findViewById<TwinklingRefreshLayout>(R.id.refreshView)
        refresh.startLoadMore()
        waitUntil { grid.adapter!!.itemCount == 13 }
        refresh.startLoadMore()
        waitUntil { ShadowToast.getTextOfLatestToast() == "没有更多了" }
        assertEquals(13, grid.adapter!!.itemCount)
        // Row 0 is m11, which opens the single-video screen with type 1.
        row(grid, 0).performClick()
        val open = shadowOf(main.get()).nextStartedActivity
        assertEquals("com.calderix.svideo.video.VideoInfoActivity", open.component?.className)
        assertEquals("m11", open.getStringExtra("id"))
        assertEquals(1, open.getIntExtra("type", 0))
        // The load-more that found nothing leaves the page number at 2.
        assertEquals(2, (main.get().supportFragmentManager.findFragmentByTag(MyFragment::class.java.name) as MyFragment).page)
    }

    @Test
    fun editProfileAndAvatarEmptyNicknameRefused() {
        // Granted up front, so the avatar picker opens without asking for permissions.
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        waitUntil(60000) { text(R.id.tvName) == "小鹿" }
        me.findViewById<TextView>(R.id.tvName).performClick()
        val info = Robolectric.buildActivity(UserInfoActivity::class.java, shadowOf(main.get()).nextStartedActivity).setup()
        val a = info.get()
        val name = a.findViewById<EditText>(R.id.etName)
        waitUntil { name.text.toString() == "小鹿" }
        assertTrue(a.findViewById<CheckBox>(R.id.cbWMan).isChecked)
        name.setText("")
        a.findViewById<TextView>(R.id.tvSave).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "请输入昵称" }
        // The refused save keeps the screen open.
        assertFalse(a.isFinishing)
        // pick answers the picker that the click starts with this red PNG; the upload is stored on
        // the server under an img_ name.
        pick(a, png(File(a.cacheDir, "pick.png"), Color.RED)) { a.findViewById<android.view.View>(R.id.ivHead).performClick() }
        val user = backend.state().user("1")
        waitUntil { user.headimg.contains("/files/img_") }
        // The stored upload decodes to an 8 × 8 red picture, the one that was picked.
        assertEquals(listOf(8, 8, Color.RED), pngOf(backend.state().files[user.headimg.substringAfterLast("/")]))
        name.setText("鹿鹿")
        a.findViewById<EditText>(R.id.etContent).setText("新的签名")
        // Checking cbMan saves sex as "0", after the profile opened with cbWMan checked.
        a.findViewById<CheckBox>(R.id.cbMan).performClick()
        a.findViewById<TextView>(R.id.tvSave).performClick()
        waitUntil { a.isFinishing }
        assertEquals(listOf("鹿鹿", "新的签名", "0"), listOf(user.nickname, user.signature, user.sex))
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
        // Pausing and resuming the main activity makes the tab load the profile again.
        main.pause().resume()
        waitUntil { text(R.id.tvName) == "鹿鹿" && text(R.id.tvContent) == "新的签名" }
        info.destroy()
    }

    @Test
    fun settingsShowThePhoneAndLogOut() {
        // The token is read before logout, so the server side can be checked for it afterwards.
        val token = SharedPreferencesManager.loadString("TOKEN", "")
        waitUntil(60000) { text(R.id.tvName) == "小鹿" }
        me.findViewById<TextView>(R.id.ivSetting).performClick()
        val opened = shadowOf(main.get()).nextStartedActivity
        assertEquals(SettingActivity::class.java.name, opened.component?.className)
        val setting = Robolectric.buildActivity(SettingActivity::class.java, opened).setup().get()
        assertEquals("13800000001", setting.findViewById<TextView>(R.id.tvPhone).text.toString())
        setting.findViewById<TextView>(R.id.tvLogout).performClick()
        waitUntil { setting.isFinishing }
        assertEquals(LoginActivity::class.java.name, shadowOf(setting).nextStartedActivity.component?.className)
        // A default of "x" tells a stored empty string apart from a missing key.
        assertEquals("", SharedPreferencesManager.loadString("TOKEN", "x"))
        assertFalse(backend.state().tokens.containsKey(token))
        // Logout opens the login screen and finishes MainActivity as well.
        assertTrue(main.get().isFinishing)
    }

    @Test
    fun myVideosAllDeletedLeaveNoRowsAfterARefresh() {
        val grid = me.findViewById<RecyclerView>(R.id.dataView)
        waitUntil(60000) { text(R.id.tvZpNum) == "作品  2" && shownRows(grid) == 2 }
        synchronized(backend.state()) { backend.state().videos.values.removeIf { it.userId == "1" } }
        // Counts only the change notifications that come after this point.
        val changes = changesOf(grid)
        me.findViewById<TwinklingRefreshLayout>(R.id.refreshView).startRefresh()
        waitUntil { text(R.id.tvZpNum) == "作品  0" }
        // The emptied list reaches the adapter, which tells the grid: no stale row is left to tap.
        assertEquals(1, changes())
        assertEquals(0, shownRows(grid))
    }
}
