/*
 * Checks two reactions of MainActivity to EventBus codes, switching tabs and handling an expired
 * login, with a backend started before and stopped after every test.
 */
package com.calderix.svideo

import android.os.Looper
import android.view.ViewGroup
import backend.Backend
import com.aaron.baselib.manager.SharedPreferencesManager
import com.calderix.svideo.activity.LoginActivity
import com.calderix.svideo.base.EventBean
import com.calderix.svideo.fragment.GoCarFragment
import com.calderix.svideo.fragment.HomeFragment
import com.calderix.svideo.fragment.MyFragment
import com.flyco.tablayout.CommonTabLayout
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var backend: Backend

    @Before
    fun setUp() {
        // The home tab loads the feed.
        backend = startBackend()
    }

    @After
    fun tearDown() {
        backend.stop()
    }

    @Test
    fun fiveTabsSwitchByTapAndByEvent() {
        logIn(backend, "1")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val tabs = controller.get().findViewById<CommonTabLayout>(R.id.mTabLayout)
        // Five tabs, the one at index 2 carrying the cart title.
        assertEquals(5, tabs.tabCount)
        assertEquals("购物车", tabs.getTitleView(2).text.toString())
        // The tab shown and the one fragment visible, that of the shown tab.
        fun shown() = tabs.currentTab to controller.get().supportFragmentManager.fragments.filter { it.isVisible }.map { it.javaClass }
        (tabs.getChildAt(0) as ViewGroup).getChildAt(4).performClick()
        // The tap went to the fifth tab view in the layout's first child; idle() runs the queued
        // main-thread work, so the tab change and its fragment transaction finish before the
        // check.
        shadowOf(Looper.getMainLooper()).idle()
        // The pair holds the selected index and the classes of the visible fragments, so a second
        // visible fragment would fail it.
        assertEquals(4 to listOf(MyFragment::class.java), shown())
        // Code 90002 switches to the cart tab, index 2, without a tap.
        EventBus.getDefault().post(EventBean(90002, ""))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2 to listOf(GoCarFragment::class.java), shown())
        // Code 90001 returns to the home tab, index 0.
        EventBus.getDefault().post(EventBean(90001, ""))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0 to listOf(HomeFragment::class.java), shown())
        // The activity is destroyed before the backend stops.
        controller.destroy()
    }

    @Test
    fun loginExpiredLeadsBackToLoginOnce() {
        logIn(backend, "1")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Two requests answered "login expired", as opening 我的 with an unknown token gives.
        EventBus.getDefault().post(EventBean(90030, ""))
        EventBus.getDefault().post(EventBean(90030, ""))
        // Both events are handled before the checks below.
        shadowOf(Looper.getMainLooper()).idle()
        // The default "x" would come back if the key were missing, so "" shows the token was saved
        // as empty.
        assertEquals("", SharedPreferencesManager.loadString("TOKEN", "x"))
        assertEquals(LoginActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component?.className)
        // No second start is queued: two expiry events still lead to one LoginActivity.
        assertNull(shadowOf(controller.get()).nextStartedActivity)
        // MainActivity finishes itself after sending the user to the login screen.
        assertTrue(controller.get().isFinishing)
        controller.destroy()
    }
}
