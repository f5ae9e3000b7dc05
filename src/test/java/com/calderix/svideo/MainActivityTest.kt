package com.calderix.svideo

import android.os.Looper
import android.view.ViewGroup
import backend.Backend
import com.aaron.baselib.manager.SharedPreferencesManager
import com.calderix.svideo.activity.LoginActivity
import com.calderix.svideo.base.EventBean
import com.flyco.tablayout.CommonTabLayout
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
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
        assertEquals(5, tabs.tabCount)
        assertEquals("购物车", tabs.getTitleView(2).text.toString())
        (tabs.getChildAt(0) as ViewGroup).getChildAt(4).performClick()
        assertEquals(4, tabs.currentTab)
        EventBus.getDefault().post(EventBean(90002, ""))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, tabs.currentTab)
        EventBus.getDefault().post(EventBean(90001, ""))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, tabs.currentTab)
        controller.destroy()
    }

    @Test
    fun loginExpiredLeadsBackToLogin() {
        logIn(backend, "1")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        EventBus.getDefault().post(EventBean(90030, ""))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("", SharedPreferencesManager.loadString("TOKEN", "x"))
        assertEquals(LoginActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component?.className)
        assertTrue(controller.get().isFinishing)
        controller.destroy()
    }
}
