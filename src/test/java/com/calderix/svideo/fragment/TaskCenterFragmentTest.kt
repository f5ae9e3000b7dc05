/*
 * Tests the task-centre tab (MainActivity tab 1) and the wallet screens it opens against a local
 * backend, with user 1 logged in. The progress helper seeds a task's state for the current user
 * under the state lock before the tab opens, and openTab then builds MainActivity, shows tab 1 and
 * waits for the header. Each activity built here is put in controllers, so that tearDown can
 * destroy them in reverse order before it stops the backend. startedFrom checks which screen an
 * activity started and builds that screen from the same intent.
 */
package com.calderix.svideo.fragment

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import backend.State
import com.aaron.baselib.manager.SharedPreferencesManager
import com.aaron.baselib.view.FlikerProgressBar
import com.calderix.svideo.MainActivity
import com.calderix.svideo.R
import com.calderix.svideo.activity.BalanceDetailsActivity
import com.calderix.svideo.activity.InvitationCodeActivity
import com.calderix.svideo.activity.WithdrawalActivity
import com.calderix.svideo.bean.EventLoginBean
import com.calderix.svideo.startBackend
import com.calderix.svideo.waitUntil
import com.flyco.tablayout.CommonTabLayout
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.math.BigDecimal
import java.time.Duration
import java.time.LocalDate
import com.calderix.svideo.logIn
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import io.reactivex.plugins.RxJavaPlugins
import java.net.URI

/** The task-centre tab (MainActivity tab 1) and the wallet screens it opens, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class TaskCenterFragmentTest {
    private lateinit var backend: Backend
    /**
     * Every controller built, kept so that tearDown can destroy each one.
     */
    private val controllers = mutableListOf<ActivityController<*>>()
    private lateinit var main: MainActivity
    /**
     * withdrawalRefusals sets this to "3"; me reads the user again on every access.
     */
    private var userId = "1"
    private val me: State.User get() = backend.state().user(userId)

    @Before
    fun setUp() {
        backend = startBackend()
        logIn(backend, "1")
    }

    @After
    fun tearDown() {
        // Reversed, so screens started later are destroyed before the ones that started them.
        controllers.reversed().forEach { it.destroy() }
        backend.stop()
    }

    /**
     * Overwrites all four flags of task n for the current user, so that earlier values never carry
     * over.
     */
    private fun progress(n: Int, taken: Boolean, num: Int = 0, complete: Boolean = false, received: Boolean = false) =
        synchronized(backend.state()) {
            backend.state().progress(me, n).also { it.taken = taken; it.num = num; it.complete = complete; it.received = received }
        }

    private fun task(n: Int) = synchronized(backend.state()) { backend.state().progress(me, n) }

    private fun openTab() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().also { controllers += it }.get()
        tabClick(1)
        // The nickname shows once the tab's first answer has arrived.
        waitUntil { text(R.id.tvNickName) == me.nickname }
    }

    private fun tabClick(i: Int) {
        (main.findViewById<CommonTabLayout>(R.id.mTabLayout).getChildAt(0) as ViewGroup).getChildAt(i).performClick()
    }

    private fun text(id: Int) = main.findViewById<TextView>(id).text.toString()

    private fun click(id: Int) = main.findViewById<View>(id).performClick()

    /**
     * Waits for, rather than checks, the toast, because it comes after a network answer.
     */
    private fun toast(expected: String) = waitUntil { ShadowToast.getTextOfLatestToast() == expected }

    /**
     * The progress lines are ColorDrawable backgrounds, so their colours can be compared directly.
     */
    private fun lineColor(id: Int) = (main.findViewById<View>(id).background as ColorDrawable).color

    private inline fun <reified T> startedFrom(activity: android.app.Activity): ActivityController<T> where T : android.app.Activity {
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(T::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().also { controllers += it }
    }

    @Test
    fun taskCentreShowsTheBackendsHeaderAndRows() {
        // Task 3 is taken with 1 done, so it shows "go comment" and a progress of 1 out of 2.
        progress(3, taken = true, num = 1)
        // Task 4 is complete but not yet claimed, and task 5 is claimed, so their buttons read
        // claim and done.
        progress(4, taken = true, num = 3, complete = true)
        progress(5, taken = true, num = 2, complete = true, received = true)
        openTab()
        waitUntil { main.findViewById<View>(R.id.tvOnline).visibility == View.VISIBLE }
        assertEquals("120", text(R.id.tvCoin))
        assertEquals("25.00", text(R.id.tvBalance))
        assertEquals("在线客服", text(R.id.tvOnline))
        assertEquals("每日签到", text(R.id.tvTitleQd))
        assertEquals("签到", text(R.id.tvSign))
        assertEquals("领取任务", text(R.id.tvVideo))
        assertEquals("去评论", text(R.id.tvPl))
        // Matches task 3's num of 1 and a target of 2.
        assertEquals("1", text(R.id.tvMixPl))
        assertEquals("2", text(R.id.tvMaxPl))
        assertEquals(1, main.findViewById<ProgressBar>(R.id.psPl).progress)
        assertEquals("领取奖励", text(R.id.tvDz))
        assertEquals("已完成", text(R.id.tvSc))
        // No inviter code is filled in yet, so the invite row offers the confirm button.
        assertEquals("确定", text(R.id.tvTx))
        assertTrue(text(R.id.tvContentYq).contains(me.inviteCode))
        assertEquals(backend.baseUrl() + "files/app_1002.apk", text(R.id.tvContentXz2))
        // Taking a task: the backend marks it taken and the row turns to "go watch".
        click(R.id.tvVideo)
        toast("领取任务成功")
        waitUntil { text(R.id.tvVideo) == "去观看" }
        assertTrue(task(2).taken)
    }

    @Test
    fun signInTodayExtendsTheStreak() {
        // Signed in yesterday on a two-day streak, so day 2's line is highlighted and day 3's is
        // grey.
        me.lastSignIn = LocalDate.parse(backend.state().today()).minusDays(1).toString()
        me.signInDay = 2
        openTab()
        assertEquals(0xFFFF9100.toInt(), lineColor(R.id.ivImageLine2))
        assertEquals(0xFFEEEEEE.toInt(), lineColor(R.id.ivImageLine3))
        click(R.id.tvSign)
        toast("签到成功，已连续签到3天")
        // Signing in makes it a three-day streak, and day 3's line takes the highlight colour.
        waitUntil { text(R.id.tvSign) == "领取" }
        assertEquals(0xFFFF9100.toInt(), lineColor(R.id.ivImageLine3))
        assertEquals(0xFFEEEEEE.toInt(), lineColor(R.id.ivImageLine4))
        assertEquals(3, me.signInDay)
        assertEquals(backend.state().today(), me.lastSignIn)
    }

    @Test
    fun claimCoinsThroughTheRewardVideo() {
        // Already signed in today, and task 1 is complete but not claimed, so the sign button
        // offers the claim.
        me.lastSignIn = backend.state().today()
        me.signInDay = 1
        progress(1, taken = true, num = 1, complete = true)
        openTab()
        click(R.id.tvSign)
        val lingQ = ShadowDialog.getLatestDialog()
        assertEquals("恭喜获得“10金币“", lingQ.findViewById<TextView>(R.id.tvTitle).text.toString())
        // Confirming the 10-coin dialog opens the reward video dialog.
        lingQ.findViewById<View>(R.id.tvSubmit).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val ad = ShadowDialog.getLatestDialog()
        assertTrue(ad.isShowing)
        // 3 s on the looper clock lets the reward video run to its reward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // 120 starting coins + 10 = 130, logged as "+10", with task 1 marked claimed.
        waitUntil { text(R.id.tvCoin) == "130" }
        assertEquals(130, me.coin)
        assertTrue(task(1).received)
        assertEquals("+10", backend.state().logsOf("1", State.KIND_COIN).last().amount)
        assertEquals("已签到", text(R.id.tvSign))
        // The close control has no id, so it is found by its text.
        findText(ad.window!!.decorView, "关闭")!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val gord = ShadowDialog.getLatestDialog()
        assertTrue(gord.isShowing)
        assertEquals("恭喜你获得金币10", gord.findViewById<TextView>(R.id.mDescription).text.toString())
        // The follow-up dialog holds one banner view in its container.
        assertEquals(1, gord.findViewById<FrameLayout>(R.id.mBannerContainer).childCount)
        gord.findViewById<View>(R.id.btnStart).performClick()
        assertFalse(gord.isShowing)
    }

    /**
     * Depth-first search for a TextView whose text equals s exactly; it returns the first match,
     * or null.
     */
    private fun findText(v: View, s: String): View? = when {
        v is TextView && v.text.toString() == s -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findText(v.getChildAt(it), s) }
        else -> null
    }

    @Test
    fun fillInTheInvitersCode() {
        openTab()
        // An empty code is refused and nothing is stored.
        click(R.id.tvTx)
        toast("请输入邀请码")
        assertNull(me.pInviteCode)
        main.findViewById<EditText>(R.id.etContentTx).setText("JIE333")
        click(R.id.tvTx)
        toast("填写成功")
        waitUntil { text(R.id.tvTx) == "领取" }
        assertEquals("邀请人：JIE333", text(R.id.etContentTx))
        // Once filled in, the code field shows the inviter and can no longer be focused.
        assertFalse(main.findViewById<EditText>(R.id.etContentTx).isFocusable)
        assertEquals("JIE333", me.pInviteCode)
        // The inviter, user 3, gets coins for the code.
        assertEquals(90, backend.state().user("3").coin)
    }

    @Test
    fun downloadAppTaskDownloadsAndHandsTheFileToTheInstaller() {
        // Mounted external storage, so the download can be written to the download directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        openTab()
        click(R.id.tvXz1)
        // The progress dialog appears only after the click's work has run, so the test waits for
        // it.
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.downloadBar) != null }
        val bar = ShadowDialog.getLatestDialog().findViewById<FlikerProgressBar>(R.id.downloadBar)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // The install screen is started from the application context, not from the activity.
        waitUntil { app.peekNextStartedActivity() != null }
        val install = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content://com.calderix.svideo.fileprovider/download/svideo_lite.apk", install.data.toString())
        val file = File(Environment.getExternalStorageDirectory(), "download/svideo_lite.apk")
        // The saved file is byte for byte the server's app_1001.apk.
        assertArrayEquals(backend.state().files["app_1001.apk"], file.readBytes())
        // The bar's progress field is private, so it is read by reflection until it reaches 100.
        waitUntil { FlikerProgressBar::class.java.getDeclaredField("progress").apply { isAccessible = true }.getFloat(bar) == 100f }
        toast("下载成功")
        assertTrue("1001" in me.downloadedApps)
        // 120 starting coins + 100 for the download = 220, and app 1001 is recorded as downloaded.
        assertEquals(220, me.coin)
    }

    @Test
    fun goButtonsShowTheHomeTabAndInviteOpensTheQrPage() {
        // Tasks 2 to 5 are taken but not complete, so their buttons offer to go and do the task.
        for (n in 2..5) progress(n, taken = true)
        openTab()
        val tabs = main.findViewById<CommonTabLayout>(R.id.mTabLayout)
        for (id in listOf(R.id.tvVideo, R.id.tvPl, R.id.tvDz, R.id.tvSc)) {
            // Each go button moves to tab 0, so tab 1 is shown again at the start of every round.
            tabClick(1)
            waitUntil { text(id).startsWith("去") }
            click(id)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(0, tabs.currentTab)
        }
        tabClick(1)
        click(R.id.tvInvitation)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(InvitationCodeActivity::class.java.name, intent.component?.className)
        // The invite page's url is the backend's invite.html with the user's own code.
        assertEquals(backend.baseUrl() + "invite.html?code=" + me.inviteCode, intent.getStringExtra("url"))
        assertEquals(text(R.id.tvContentYq), intent.getStringExtra("content"))
    }

    @Test
    fun withdrawBindsWeChatFirstThenTheAmountReachesTheBackend() {
        openTab()
        click(R.id.tvWithdrawal)
        val screen = startedFrom<WithdrawalActivity>(main).get()
        // The withdrawal screen shows the 25.00 balance.
        assertEquals("￥25.00", screen.findViewById<TextView>(R.id.tvPrice).text.toString())
        screen.findViewById<EditText>(R.id.etPrice).setText("3.50")
        screen.findViewById<View>(R.id.tvWithdrawal).performClick()
        // User 1 has no WeChat binding, so withdrawing first asks to bind.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("当前未绑定微信，请先去绑定微信！", dialog.findViewById<TextView>(R.id.description).text.toString())
        dialog.findViewById<View>(R.id.btnOk).performClick()
        // The WeChat app's answer, as WXEntryActivity posts it.
        EventBus.getDefault().post(EventLoginBean(90027, "wxcode9", "", ""))
        toast("提现申请已提交")
        assertTrue(screen.isFinishing)
        // The posted code binds the account as "wx_" + code, and the withdrawal request then goes
        // out.
        assertEquals("wx_wxcode9", me.unionid)
        // 25.00 − 3.50 = 21.50, logged as "-3.50".
        assertEquals(BigDecimal("21.50"), me.balance)
        assertEquals("-3.50", backend.state().logsOf("1", State.KIND_BALANCE).last().amount)
    }

    @Test
    fun withdrawalRefusals() {
        userId = "3"
        // Logs in as user 3 by storing a freshly issued token where the app reads it.
        SharedPreferencesManager.putString("TOKEN", backend.issueToken(userId))
        openTab()
        click(R.id.tvWithdrawal)
        val screen = startedFrom<WithdrawalActivity>(main).get()
        screen.findViewById<View>(R.id.tvWithdrawal).performClick()
        // An empty amount is refused before any request.
        toast("请输入金额")
        // A bound account goes straight to the withdrawal, which the backend refuses above the balance.
        screen.findViewById<EditText>(R.id.etPrice).setText("9.00")
        screen.findViewById<View>(R.id.tvWithdrawal).performClick()
        toast("余额不足")
        // No bind dialog is shown, since user 3 is already bound.
        assertTrue(ShadowDialog.getShownDialogs().none { it.findViewById<View>(R.id.description) != null })
        assertFalse(screen.isFinishing)
        // The 9.00 request is above the 8.00 balance, so the balance stays as it was.
        assertEquals(BigDecimal("8.00"), me.balance)
    }

    @Test
    fun coinLogAndBalanceLog() {
        synchronized(backend.state()) {
            // One coin entry and one balance entry for user 1, in the matching log kind each.
            for ((kind, op, amount) in listOf(Triple(State.KIND_COIN, "每日签到", "+10"), Triple(State.KIND_BALANCE, "提现", "-2.00"))) {
                backend.state().logs += State.LogEntry().also { it.userId = "1"; it.kind = kind; it.operation = op; it.amount = amount; it.time = "2024-05-01 10:00:00" }
            }
        }
        openTab()
        // The coin and balance headers each open the details screen with their own title and rows.
        for ((id, title, row) in listOf(Triple(R.id.tvCoin, "金币明细", "每日签到 +10"), Triple(R.id.tvBalance, "余额明细", "提现 -2.00"))) {
            click(id)
            val screen = startedFrom<BalanceDetailsActivity>(main).get()
            assertEquals(title, screen.findViewById<TextView>(R.id.tvTitle).text.toString())
            val list = screen.findViewById<RecyclerView>(R.id.rbMessage)
            // Waits for the row to be laid out as well as counted, so that getChildAt(0) can be
            // read.
            waitUntil { list.adapter!!.itemCount == 1 && list.childCount == 1 }
            val item = list.getChildAt(0)
            val shown = listOf(R.id.tvName, R.id.tvPrice).joinToString(" ") { item.findViewById<TextView>(it).text.toString() }
            assertEquals(row, shown)
            assertEquals("2024-05-01 10:00:00", item.findViewById<TextView>(R.id.tvTime).text.toString())
        }
    }

    @Test
    fun finishedButtonsClaimNothing() {
        me.lastSignIn = backend.state().today()
        me.signInDay = 1
        // Task number paired with its button; 1 is the sign-in row and 7 the inviter row.
        val rows = listOf(1 to R.id.tvSign, 2 to R.id.tvVideo, 3 to R.id.tvPl, 4 to R.id.tvDz, 5 to R.id.tvSc, 7 to R.id.tvTx)
        for ((n, _) in rows) progress(n, taken = true, num = 1, complete = true)
        openTab()
        // Marked claimed only after the tab has opened, so the list on screen is stale until the
        // tab loads again.
        for ((n, _) in rows) progress(n, taken = true, num = 1, complete = true, received = true)
        // Leaving tab 1 and coming back reloads it, and the sign button then shows as done.
        tabClick(0)
        tabClick(1)
        waitUntil { text(R.id.tvSign) == "已签到" }
        for ((n, id) in rows) {
            click(id)
            // A claimed task opens no dialog; the message names the task that failed.
            assertNull("$n", ShadowDialog.getLatestDialog())
        }
    }

    @Test
    fun leavingBeforeTheAnswersArriveDoesNotCrash() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = controller.get()
        // The backend holds its answers until the screen is gone; an exception in a callback lands in RxJava's handler.
        val crashes = mutableListOf<Throwable>()
        RxJavaPlugins.setErrorHandler { crashes += it }
        try {
            // While this lock is held, backend work that synchronizes on the state waits, so the
            // tab's requests are answered only after the destroy.
            synchronized(backend.state()) {
                tabClick(1)
                shadowOf(Looper.getMainLooper()).idle()
                controller.destroy()
            }
            // The app's shared OkHttpClient is read through reflection, to find out when its calls
            // have ended.
            val http = Class.forName("com.aaron.baselib.client.Client").getDeclaredField("HTTP").apply { isAccessible = true }.get(null) as okhttp3.OkHttpClient
            waitUntil { http.dispatcher().runningCallsCount() == 0 }
            // Lets the last callbacks post to the main looper before it is drained.
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
        } finally {
            // Setting null puts back RxJava's default error handling for later tests.
            RxJavaPlugins.setErrorHandler(null)
        }
        assertEquals(listOf<Throwable>(), crashes)
    }

    private fun fillLogs() = synchronized(backend.state()) {
        // 11 entries of each kind: a full page of 10, and 1 more for page 2.
        for (kind in listOf(State.KIND_COIN, State.KIND_BALANCE)) repeat(11) { n ->
            backend.state().logs += State.LogEntry().also { it.userId = "1"; it.kind = kind; it.operation = "op"; it.amount = "+$n"; it.time = "t" }
        }
    }

    @Test
    fun aFailedLoadMoreAsksForTheSamePageAgain() {
        fillLogs()
        // Both details screens, as selected by the type extra.
        for (type in listOf("1", "0")) {
            val screen = Robolectric.buildActivity(BalanceDetailsActivity::class.java, Intent().putExtra("type", type)).setup().also { controllers += it }.get()
            val list = screen.findViewById<RecyclerView>(R.id.rbMessage)
            val refresh = screen.findViewById<TwinklingRefreshLayout>(R.id.refreshView)
            waitUntil { list.adapter!!.itemCount == 10 }
            // One load-more fails (backend down), the next one (backend back, same rows) must bring page 2's row.
            val port = URI(backend.baseUrl()).port
            backend.stop()
            // Cleared so that the failure's toast, whatever its text, shows up as non-null.
            ShadowToast.reset()
            refresh.startLoadMore()
            waitUntil { ShadowToast.getTextOfLatestToast() != null }
            // The new backend starts with fresh state, so the user is logged in again and the logs
            // are filled again.
            backend = Backend.start(port)
            logIn(backend, "1")
            fillLogs()
            refresh.startLoadMore()
            // The retried load-more brings page 2's single row: 10 + 1 = 11.
            waitUntil { list.adapter!!.itemCount == 11 }
        }
    }
}
