/*
 * Hosts the five tabs over one content container and switches them on tab taps and on EventBean
 * events from the EventBus. The tab bar and the fragment list share one position, so showTab keeps
 * the highlight and the visible fragment in step. The activity listens on the bus from bindEvent
 * until onDestroy, so other screens can post events that jump to the first or third tab or force a
 * new login.
 */
package com.calderix.svideo

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.aaron.baselib.manager.SharedPreferencesManager
import com.calderix.svideo.activity.LoginActivity
import com.calderix.svideo.base.BaseAppChildActivity
import com.calderix.svideo.base.EventBean
import com.calderix.svideo.base.EventConstant
import com.calderix.svideo.base.TabEntity
import com.calderix.svideo.fragment.GoCarFragment
import com.calderix.svideo.fragment.HomeFragment
import com.calderix.svideo.fragment.MessageFragment
import com.calderix.svideo.fragment.MyFragment
import com.calderix.svideo.fragment.TaskCenterFragment
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The main screen: the five tabs over a bottom bar. Each tab's fragment is shown and the others
 * hidden, so a tab keeps its state while another is shown.
 */
class MainActivity : BaseAppChildActivity() {
    /**
     * Order must match fragments: position i shows titles[i] and fragments[i], so adding a tab
     * means adding to both.
     */
    private val titles = arrayListOf<CustomTabEntity>(
        TabEntity("首页"),
        TabEntity("任务"),
        TabEntity("购物车"),
        TabEntity("消息"),
        TabEntity("我的")
    )

    /** The fragment of each tab, in tab order. */
    private val fragments = arrayOf<Class<out Fragment>>(
        HomeFragment::class.java,
        TaskCenterFragment::class.java,
        GoCarFragment::class.java,
        MessageFragment::class.java,
        MyFragment::class.java
    )

    override fun initView(): Int {
        return R.layout.activity_main
    }

    override fun getContentId(): Int {
        return R.id.mainContent
    }

    override fun bindEvent(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        findViewById<CommonTabLayout>(R.id.mTabLayout).apply {
            setTabData(titles)
            setOnTabSelectListener(object : OnTabSelectListener {
                override fun onTabSelect(position: Int) {
                    showTab(position)
                }

                override fun onTabReselect(position: Int) {
                }
            })
        }
    }

    override fun initData() {
        showTab(0)
    }

    /**
     * Sets the bar and then the fragment, so a switch made from an event also moves the highlight;
     * position must be 0 to 4.
     */
    private fun showTab(position: Int) {
        findViewById<CommonTabLayout>(R.id.mTabLayout).currentTab = position
        toggleFragment(fragments[position])
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventBean) {
        // RefreshStart goes to the third tab, GoCarFragment; other event types are ignored.
        when (event.eventType) {
            EventConstant.RefreshStartHome -> showTab(0)
            EventConstant.RefreshStart -> showTab(2)
            EventConstant.RefreshStartLogin -> if (!isFinishing) {
                // The server no longer knows the stored token: log in again, once for all the
                // answers that say so.
                SharedPreferencesManager.putString("TOKEN", "")
                openActivity(LoginActivity::class.java)
                finish()
            }
        }
    }

    /**
     * Ends the registration made in bindEvent, so events no longer reach this finished activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
