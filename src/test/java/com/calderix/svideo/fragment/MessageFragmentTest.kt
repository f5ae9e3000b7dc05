/*
 * Checks the messages tab of MainActivity (tab 3) against a local backend: the first load, marking
 * a message read, the reload that comes with showing the tab again, and an answer that arrives
 * after the activity is gone. tab switches tabs by index and returns the fragment's view, and row
 * reads a shown row of the list. The first wait is given 60 s, because the first load of a test
 * can take longer than later ones.
 */
package com.calderix.svideo.fragment

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import backend.State
import com.calderix.svideo.MainActivity
import com.calderix.svideo.R
import com.calderix.svideo.activity.MessageActivity
import com.calderix.svideo.startBackend
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.calderix.svideo.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.calderix.svideo.logIn
import com.calderix.svideo.row
import com.calderix.svideo.tab

@RunWith(RobolectricTestRunner::class)
class MessageFragmentTest {
    /**
     * Set in a field initializer: JUnit makes a new instance for each test, so each test gets its
     * own backend.
     */
    private val backend: Backend = startBackend()

    @After
    fun tearDown() {
        backend.stop()
    }

    @Test
    fun messagesListOnFirstShowAndOpeningOneMarksItRead() {
        logIn(backend, "1")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val tab = tab(main, 3, MessageFragment::class.java.name)
        assertEquals("消息", tab.findViewById<TextView>(R.id.tvTitle).text.toString())
        val list = tab.findViewById<RecyclerView>(R.id.rbMessage)
        // The seed holds two messages for user 1.
        waitUntil(60000) { list.adapter!!.itemCount == 2 }
        val row = row(list, 0)
        assertEquals("签到提醒", row.findViewById<TextView>(R.id.tvTitle).text.toString())
        // The dot marks the message as unread.
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.ivPoint).visibility)
        row.performClick()
        val opened = shadowOf(main.get()).nextStartedActivity
        assertEquals(MessageActivity::class.java.name, opened.component?.className)
        val message = Robolectric.buildActivity(MessageActivity::class.java, opened).setup().get()
        assertEquals("签到提醒", message.findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals("每日签到可领取金币，连续签到奖励更多。", message.findViewById<TextView>(R.id.tvContent).text.toString())
        // Opening a message marks only that one read on the server; the other flag stays false.
        waitUntil { backend.state().messagesOf("1").map { it.read } == listOf(false, true) }
        tab(main, 4, MyFragment::class.java.name)
        // Switching away and back reloads the list, which now hides the dot on the opened row.
        tab(main, 3, MessageFragment::class.java.name)
        waitUntil { row(list, 0).findViewById<View>(R.id.ivPoint).visibility == View.GONE }
        assertEquals(View.VISIBLE, row(list, 1).findViewById<View>(R.id.ivPoint).visibility)
        main.destroy()
    }

    @Test
    fun shownAgainAfterLoadMoreTheListStartsFromPageOne() {
        logIn(backend, "1")
        synchronized(backend.state()) {
            // 9 added + 2 seed = 11 messages, so the first page holds 10 and load-more adds 1.
            for (i in 1..9) backend.state().messages["n$i"] = State.Message().apply {
                id = "n$i"; userId = "1"; title = "通知$i"; content = "内容$i"; img = ""; time = backend.state().now()
            }
        }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val tab = tab(main, 3, MessageFragment::class.java.name)
        val list = tab.findViewById<RecyclerView>(R.id.rbMessage)
        waitUntil(60000) { list.adapter!!.itemCount == 10 }
        tab.findViewById<TwinklingRefreshLayout>(R.id.refreshView).startLoadMore()
        waitUntil { list.adapter!!.itemCount == 11 }
        tab(main, 4, MyFragment::class.java.name)
        tab(main, 3, MessageFragment::class.java.name)
        // The reload on showing the tab asks for page 1 again, so the list drops back to 10.
        waitUntil { list.adapter!!.itemCount == 10 }
        main.destroy()
    }

    @Test
    fun aReplyAfterTheViewIsGoneStillFillsTheList() {
        logIn(backend, "1")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val tab = tab(main, 3, MessageFragment::class.java.name)
        val messages = main.get().supportFragmentManager.findFragmentByTag(MessageFragment::class.java.name) as MessageFragment
        // Reads the fragment's own list, which outlives its views.
        waitUntil(60000) { messages.list.size == 2 }
        synchronized(backend.state()) {
            backend.state().messages["n1"] = State.Message().apply { id = "n1"; userId = "1"; title = "通知"; content = "内容"; img = ""; time = backend.state().now() }
        }
        tab.findViewById<TwinklingRefreshLayout>(R.id.refreshView).startRefresh()
        // Destroyed while the refresh is in flight; the answer still has to reach the fragment's
        // list.
        main.destroy()
        waitUntil { messages.list.size == 3 }
    }
}
