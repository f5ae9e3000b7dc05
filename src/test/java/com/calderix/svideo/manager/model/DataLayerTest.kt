/*
 * Exercises MainModel and LoginModel through their BaseCallback listeners, then checks both the
 * responses and the backend's State. Every request runs through got, which clears the shared
 * answer field, makes the call and polls until a listener fills it. send and data then unwrap a
 * BaseResponse, or fail with the error text. A fresh backend starts before each test, and logIn
 * stores an issued token under TOKEN before any request is made.
 */
package com.calderix.svideo.manager.model

import android.util.Base64
import backend.Backend
import backend.State
import com.aaron.baselib.client.BaseResponse
import com.aaron.baselib.imp.BaseCallback
import com.aaron.baselib.manager.SharedPreferencesManager
import com.calderix.svideo.base.EventBean
import com.calderix.svideo.bean.*
import com.calderix.svideo.startBackend
import com.calderix.svideo.waitUntil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.ServerSocket

/** MainModel and LoginModel, called as the screens call them, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private lateinit var backend: Backend
    /** What the last listener got: the BaseResponse of onSuccess or the text of onError. */
    private var answer: Any? = null

    /**
     * Both paths write the one shared field, so each got call must wait for its own request before
     * the next one starts.
     */
    private fun <T> cb() = object : BaseCallback<T> {
        override fun onSuccess(result: T) { answer = result }
        override fun onError(message: String) { answer = message }
    }

    /**
     * answer is reset first because null marks "still waiting"; this relies on every listener
     * delivering a non-null value, or waitUntil keeps polling.
     */
    private fun got(call: () -> Unit): Any? {
        answer = null
        call()
        waitUntil { answer != null }
        return answer
    }

    /**
     * A String in answer means onError ran, so it becomes the AssertionError message and the test
     * fails showing that text.
     */
    private fun send(call: () -> Unit) = got(call) as? BaseResponse<*> ?: throw AssertionError(answer)

    /**
     * Erasure makes the cast unchecked, so a wrong D only fails at the caller, where the result is
     * used as that type.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <D> data(call: () -> Unit) = send(call).data as D

    /**
     * Synchronizing on the State instance keeps the read from interleaving with other code that
     * locks the same object.
     */
    private fun <R> state(read: State.() -> R): R = synchronized(backend.state()) { backend.state().read() }

    private fun logIn(userId: String) = MainModel().also {
        SharedPreferencesManager.putString("TOKEN", backend.issueToken(userId))
    }

    class Events {
        val got = ArrayList<Int>()
        @Subscribe fun on(e: EventBean) { got.add(e.eventType) }
    }

    @Before fun setUp() { backend = startBackend() }

    @After fun tearDown() { backend.stop() }

    @Test
    fun accountsLogInByCodeThenTheProfileShowsWhatWasSent() {
        val login = LoginModel()
        assertEquals("验证码已发送", send { login.getCodeByPhone("13800000077", cb()) }.message)
        // The code is read back from the backend, and the session's user_id must equal the id the
        // backend stored for its token.
        val session: NullBean = data { login.getLogin("13800000077", backend.lastCode("13800000077"), cb()) }
        assertEquals(session.user_id, state { tokens[session.token] })
        SharedPreferencesManager.putString("TOKEN", session.token)
        val m = MainModel()
        assertEquals("修改成功", send { m.getUpdateInfo("晨跑的人", "1", "每天五公里", cb()) }.message)
        val me: UserBean = data { m.getUserInfo(cb()) }
        assertEquals(listOf(session.user_id, "13800000077", "晨跑的人", "1", "每天五公里"),
            listOf(me.user_id, me.phone, me.nickname, me.sex, me.signature))
    }

    @Test
    fun videosPraiseCollectAndCommentAreCounted() {
        val m = logIn("3")
        send { m.getVideoPraise("1", cb()) }
        send { m.getVideoCollect("1", cb()) }
        send { m.getVideoComment("拍得真好", "1", cb()) }
        val v: VideoListBean = data { m.getVideoDetails("1", cb()) }
        // Video 1 is seeded with 12 praises and 2 comments, so one praise and one comment give 13
        // and 3; praise and collect read 1 for the caller.
        assertEquals(listOf(12 + 1, 2 + 1, 1, 1), listOf(v.praise_num, v.comment_num, v.praise, v.collect))
        val comments: List<CommentBean> = data { m.getCommentList(1, "1", cb()) }
        assertEquals(listOf("拍得真好", "阿杰"), listOf(comments[0].content, comments[0].user?.nickname))
        assertEquals(listOf("1"), data<List<MyVideoBean.VideoBean>> { m.getMyCollection(1, cb()) }.map { it.id })
    }

    @Test
    fun peopleFollowShowsInTheListAndTheDetails() {
        val m = logIn("1")
        assertEquals("关注成功", send { m.getUserFollow("1", "3", cb()) }.message)
        // The new follow of user 3 is listed before user 2, whom user 1 already followed.
        assertEquals(listOf("3", "2"), data<List<UserBean>> { m.getMyFollow(1, cb()) }.map { it.user_id })
        val other: UserBean = data { m.getUserDetails("3", cb()) }
        assertEquals(listOf(1, "1"), listOf(other.is_follow, other.fans_num))
    }

    @Test
    fun tasksSignInAndWalletWithdrawal() {
        val m = logIn("1")
        assertEquals("签到成功，已连续签到1天", send { m.getSignIn(cb()) }.message)
        send { m.getBindWx("wxcode1", cb()) }
        assertEquals("提现申请已提交", send { m.getTaskTixian("12.34", cb()) }.message)
        val tasks: TaskBean = data { m.getTaskList(cb()) }
        // The balance is 12.66 after withdrawing 12.34, so user 1 held 25.00 before; sign-in marks
        // task_1 complete with a one-day streak.
        assertEquals(listOf(1, 1, "12.66"), listOf(tasks.task_1!!.is_complete, tasks.task_1!!.sign_in_day, tasks.balance))
        val log = data<List<BalanceBean>> { m.getTaskBalanceLog(1, cb()) }[0]
        assertEquals(listOf("提现", "-12.34"), listOf(log.operation_type, log.coin))
        // Binding with code wxcode1 stored unionid wx_wxcode1, the prefix-plus-code form that
        // WeChat login also yields.
        assertEquals("wx_wxcode1", state { user("1").unionid })
    }

    @Test
    fun shopCartAddressOrderAndCancel() {
        val m = logIn("1")
        send { m.getAddCart("2", "2", cb()) }
        val cart = data<List<CartListBean>> { m.getCartList(cb()) }.single()
        assertEquals(listOf("帆布托特包", "39.90", 2), listOf(cart.goods_name, cart.price, cart.goods_num))
        send { m.getAddressAdd("林晓", "13900000001", "440000", "440100", "440106", "天河路1号", "1", cb()) }
        val address = data<List<AddressBean>> { m.getAddressList(cb()) }.single()
        assertEquals(listOf("林晓", "广东省", "天河区"), listOf(address.consignee, address.province, address.district))
        val goods = listOf(GoodsPayBean(cart.goods_id, cart.goods_num.toString()))
        val order: NullBean = data { m.getCreateOrder(address.id!!, "2", "1", goods, "周末送达", cb()) }
        val unpaid = data<List<OrderBean>> { m.getMyOrderList(1, "0", cb()) }.single()
        // Status "0" lists unpaid orders; the total is 2 × 39.90 = 79.80.
        assertEquals(listOf(order.orderid, "79.80", "0", "2", "天河路1号"), listOf(unpaid.orderid, unpaid.money,
            unpaid.status, unpaid.goods!![0].goods_num, unpaid.address?.address))
        // Ordering empties the cart and takes 2 from a stock of 30, leaving 28; cancelling moves
        // the order to status "4" and returns the 2 units.
        assertEquals(0, data<List<CartListBean>> { m.getCartList(cb()) }.size)
        assertEquals(28, state { goods("2").num })
        assertEquals("取消成功", send { m.getCancelOrder(order.orderid!!, cb()) }.message)
        assertEquals(order.orderid, data<List<OrderBean>> { m.getMyOrderList(1, "4", cb()) }.single().orderid)
        assertEquals(30, state { goods("2").num })
    }

    @Test
    fun publishingUploadsThenPushesToTheFeed() {
        val m = logIn("1")
        val png = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10)
        // The part of image_url after /files/ is the key under which the backend stored the
        // decoded bytes, so the round trip can be compared byte for byte.
        val image: NullBean = data { m.getUploadImage("data:image/png;base64," + Base64.encodeToString(png, Base64.DEFAULT), cb()) }
        assertArrayEquals(png, state { files[image.image_url!!.substringAfter("/files/")] })
        val clip = File.createTempFile("clip", ".mp4").apply { writeText("stand-in video"); deleteOnExit() }
        val video: NullBean = data { m.gteUploadVideo(clip.path, "1700000000000.mp4", cb()) }
        assertArrayEquals(clip.readBytes(), state { files[video.video_url!!.substringAfter("/files/")] })
        assertEquals("发布成功", send { m.getPushVideo("第一次发布", video.video_url!!, image.image_url!!, cb()) }.message)
        val top = data<List<VideoListBean>> { m.getVideoList(1, cb()) }[0]
        assertEquals(listOf("第一次发布", video.video_url, image.image_url), listOf(top.content, top.url, top.cover_img))
        val mine: MyVideoBean = data { m.getMyVideoList(1, cb()) }
        assertEquals(listOf("3", video.video_url), listOf(mine.total_num, mine.list!![0].url))
    }

    @Test
    fun refusalGoesToOnErrorWithTheServersText() {
        val m = logIn("3")
        assertEquals("请输入评论内容", got { m.getVideoComment("", "1", cb()) })
        assertEquals("余额不足", got { m.getTaskTixian("8.01", cb()) })
        // Neither refusal changed state: the two seeded comments remain, and user 3 keeps 8.00,
        // just under the 8.01 asked for.
        assertEquals(listOf(2, "8.00"), state { listOf(comments.size, user("3").balance.toPlainString()) })
    }

    @Test
    fun networkFailureGoesToOnErrorWithTheClientsText() {
        logIn("1")
        // Binding port 0 and closing the socket yields a port nothing listens on, so both models
        // fail to connect and report their client-side text.
        val port = ServerSocket(0).use { it.localPort }
        System.setProperty("baselib.baseUrl", "http://127.0.0.1:$port/")
        assertEquals("网络连接失败，请检查网络", got { MainModel().getUserInfo(cb()) })
        assertEquals("网络连接失败，请检查网络", got { LoginModel().getCodeByPhone("13800000077", cb()) })
    }

    @Test
    fun unknownTokenPostsLoginExpiredAndNoCallback() {
        SharedPreferencesManager.putString("TOKEN", "unknown")
        val events = Events()
        EventBus.getDefault().register(events)
        // answer is cleared by hand instead of through got, because no listener should run and got
        // would wait forever.
        answer = null
        MainModel().getUserInfo(cb())
        waitUntil { events.got.isNotEmpty() }
        EventBus.getDefault().unregister(events)
        // Only event type 90030 arrives, and answer stays null, so neither onSuccess nor onError
        // ran.
        assertEquals(listOf(90030), events.got)
        assertNull(answer)
    }

    @Test
    fun locationAndAccessLogThatNoScreenSendsReachTheBackend() {
        val m = logIn("1")
        assertEquals("上报成功", send { m.getPushLngLat("113.32", "23.12", cb()) }.message)
        assertEquals("上报成功", send { m.getAccessLog("{\"goods_id\":\"2\"}", cb()) }.message)
        assertEquals(listOf("113.32", "23.12"), state { listOf(user("1").lng, user("1").lat) })
        // An access log line begins with the user id and a space, and ends with the submitted
        // JSON.
        assertTrue(state { accessLog.last() }.let { it.startsWith("1 ") && it.endsWith(" {\"goods_id\":\"2\"}") })
    }
}
