/*
 * Robolectric tests drive publishing a video and a paid ad with its goods, against a fresh backend
 * with user 1 logged in. Pictures are written as PNG files and videos as byte files in a temporary
 * directory, then fed to the screens through the pick helper, which answers the media selector.
 * Uploads are checked by reading the stored bytes back from the backend state by file name. The ad
 * test follows the whole path: exposure tier picker, goods form started for a result, pay dialog,
 * WeChat request through a proxy, and finally a cancelled answer posted on EventBus.
 */
package com.calderix.svideo.activity

import android.Manifest
import android.app.Activity
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridView
import android.widget.NumberPicker
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import backend.Backend
import com.aaron.baselib.manager.SharedPreferencesManager
import com.calderix.svideo.APP
import com.calderix.svideo.R
import com.calderix.svideo.base.EventBean
import com.calderix.svideo.pick
import com.calderix.svideo.png
import com.calderix.svideo.pngOf
import com.calderix.svideo.startBackend
import com.calderix.svideo.waitUntil
import com.luck.picture.lib.entity.LocalMedia
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.lang.reflect.Proxy
import java.net.URL

/** J41 (publish a video) and J42 (publish a paid ad with its goods); pictures and videos are picked through the selector. */
@RunWith(RobolectricTestRunner::class)
class PublishTest {
    private lateinit var backend: Backend
    private lateinit var token: String
    /**
     * JUnit makes a new instance for each test, so each test gets its own directory, which
     * tearDown deletes.
     */
    private val dir = java.nio.file.Files.createTempDirectory("publish").toFile()

    @Before
    fun setUp() {
        backend = startBackend()
        // Kept so that raw HTTP calls to the feed can send the same token as the app.
        token = backend.issueToken("1")
        SharedPreferencesManager.putString("TOKEN", token)
        // Grants camera and storage permissions up front, so the selector never stops at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @After
    fun tearDown() {
        backend.stop()
        dir.deleteRecursively()
    }

    /**
     * pngOf of such a picture reads back as [8, 8, color], so index 2 is the colour used to tell
     * uploads apart.
     */
    private fun picture(name: String, color: Int = Color.BLUE) = png(File(dir, "$name.png"), color)

    /**
     * Stored files are keyed by the last path segment of their URL; the result is null if nothing
     * was uploaded under that name.
     */
    private fun stored(url: String) = backend.state().files[url.substringAfterLast('/')]

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun publishAVideoWithItsCover() {
        val controller = Robolectric.buildActivity(PushWorksActivity::class.java).setup()
        val activity = controller.get()
        // Bytes 0 to 255 repeated give content that the stored copy must match exactly.
        val video = File(dir, "clip.mp4").apply { writeBytes(ByteArray(2048) { it.toByte() }) }
        pick(activity, picture("cover", Color.RED)) { activity.findViewById<View>(R.id.ivImage).performClick() }
        // The URL is set only after the upload finishes, so publishing before this would have no
        // cover.
        waitUntil { activity.imageUrl.isNotEmpty() }
        pick(activity, video) { activity.findViewById<View>(R.id.ivVideo).performClick() }
        waitUntil { activity.videoUrl.isNotEmpty() }
        activity.findViewById<EditText>(R.id.etContent).setText("第一次发作品")
        activity.findViewById<View>(R.id.tvPush).performClick()
        waitUntil { activity.isFinishing }
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast())
        val v = backend.state().videos.values.single { it.content == "第一次发作品" }
        assertEquals("1", v.userId)
        assertTrue(v.published && !v.ad)
        assertTrue(stored(v.url)!!.contentEquals(video.readBytes()))
        assertEquals(listOf(8, 8, Color.RED), pngOf(stored(v.coverImg)))
        // The public feed and the user's own list are fetched over HTTP with the token header, to
        // show that the video is both published and owned by user 1.
        val feed = URL(backend.baseUrl() + "api/getVideoList?page=1").openConnection().apply { setRequestProperty("token", token) }
        assertTrue(feed.getInputStream().reader().readText().contains("第一次发作品"))
        val mine = URL(backend.baseUrl() + "api/getMyVideoList?page=1").openConnection().apply { setRequestProperty("token", token) }
        assertTrue(mine.getInputStream().reader().readText().contains("\"${v.id}\""))
        controller.destroy()
    }

    @Test
    fun publishingWithoutAVideoIsRefused() {
        val controller = Robolectric.buildActivity(PushWorksActivity::class.java).setup()
        controller.get().findViewById<EditText>(R.id.etContent).setText("只有文字")
        controller.get().findViewById<View>(R.id.tvPush).performClick()
        // The refusal is synchronous: the toast is there without waiting, and no video reaches the
        // backend.
        assertEquals("请选择视频", ShadowToast.getTextOfLatestToast())
        assertFalse(controller.get().isFinishing)
        assertTrue(backend.state().videos.values.none { it.content == "只有文字" })
        controller.destroy()
    }

    @Test
    fun publishAPaidAdWithGoods() {
        var sent: BaseReq? = null
        // Every proxied call answers true, and the last BaseReq passed to sendReq is recorded.
        APP.wxApi = Proxy.newProxyInstance(IWXAPI::class.java.classLoader, arrayOf(IWXAPI::class.java)) { _, m, args ->
            if (m.name == "sendReq") sent = args[0] as BaseReq
            true
        } as IWXAPI
        val controller = Robolectric.buildActivity(PushAdActivity::class.java).setup()
        val ad = controller.get()
        // The base ad price is loaded from the backend, so the tier picker is used only after it
        // is shown.
        waitUntil { text(ad, R.id.tvAdPrice) == "20.00元" }
        pick(ad, picture("adCover", Color.RED)) { ad.findViewById<View>(R.id.ivImage).performClick() }
        waitUntil { ad.imageUrl.isNotEmpty() }
        val video = File(dir, "ad.mp4").apply { writeBytes(ByteArray(512) { (it * 7).toByte() }) }
        pick(ad, video) { ad.findViewById<View>(R.id.ivVideo).performClick() }
        waitUntil { ad.videoUrl.isNotEmpty() }
        ad.findViewById<View>(R.id.tvBgNum).performClick()
        val picker = ShadowDialog.getLatestDialog().window!!.decorView
        // Value 1 selects the 5000-exposure tier, priced at 45.00.
        views(picker).filterIsInstance<NumberPicker>().single().value = 1
        views(picker).filterIsInstance<TextView>().single { it.text == "确定" }.performClick()
        assertEquals("5000", text(ad, R.id.tvBgNum))
        assertEquals("45.00元", text(ad, R.id.tvBgPrice))

        ad.findViewById<View>(R.id.llAddGoods).performClick()
        val request = shadowOf(ad).nextStartedActivityForResult
        // Adding goods starts AddGoodsActivity for a result with request code 130, which the ad
        // screen expects back.
        assertEquals(130, request.requestCode)
        val goodsController = Robolectric.buildActivity(AddGoodsActivity::class.java, request.intent).setup()
        val goods = goodsController.get()
        pick(goods, picture("main", Color.GREEN)) { goods.findViewById<View>(R.id.ivImage).performClick() }
        waitUntil { goods.imageUrl.isNotEmpty() }
        goods.findViewById<EditText>(R.id.etTitle).setText("手工皂")
        goods.findViewById<EditText>(R.id.etPrice).setText("12.50")
        goods.findViewById<EditText>(R.id.etNum).setText("8")
        val grid = goods.findViewById<GridView>(R.id.albumResult)
        // Clicking cell 0 opens the selector with two pictures. The grid then counts one more than
        // the pictures, 3 here, just as two draft pictures give 3 below.
        pick(goods, picture("d1", Color.YELLOW), picture("d2", Color.CYAN)) { grid.performItemClick(grid.getChildAt(0), 0, 0) }
        waitUntil { grid.adapter.count == 3 } // the selector copies on a worker thread, then calls the app
        goods.findViewById<View>(R.id.tvPush).performClick()
        waitUntil { goods.isFinishing }
        goodsController.destroy()
        assertEquals(130, shadowOf(goods).resultCode)
        // Passes the goods screen's result intent back to the ad screen, which fills in the goods
        // card.
        shadowOf(ad).receiveResult(request.intent, 130, shadowOf(goods).resultIntent)
        assertEquals(View.VISIBLE, ad.findViewById<View>(R.id.llGoods).visibility)
        assertEquals(listOf("手工皂", "库存：8", "￥12.50"), listOf(R.id.tvGoodsName, R.id.tvStock, R.id.tvPrice).map { text(ad, it) })

        ad.findViewById<EditText>(R.id.etContent).setText("好皂推荐")
        ad.findViewById<View>(R.id.tvPush).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnOk).performClick() // WeChat Pay is checked first
        waitUntil { sent != null }
        val order = backend.state().orders.values.single { it.payFrom == "video" }
        // The prepay id starts with "wx" and ends with the new order's id.
        assertEquals("wx", (sent as PayReq).prepayId.take(2))
        assertTrue((sent as PayReq).prepayId.endsWith(order.id))
        // 65.00 is the 20.00 base price plus the 45.00 for the 5000-exposure tier.
        assertEquals("65.00", order.money.toPlainString())
        assertFalse(order.paid)
        val v = backend.state().video(order.videoId)
        assertEquals(listOf("好皂推荐", ad.videoUrl, ad.imageUrl), listOf(v.content, v.url, v.coverImg))
        // The ad video stays unpublished until its order is paid, and keeps the chosen 5000
        // exposures.
        assertTrue(v.ad && !v.published)
        assertEquals(5000, v.exposureLeft)
        val g = backend.state().goods(v.goodsId)
        assertEquals(listOf("1", "手工皂", "12.50", "8", goods.imageUrl), listOf(g.sellerId, g.name, g.price.toPlainString(), g.num.toString(), g.coverImg))
        assertTrue(stored(v.url)!!.contentEquals(video.readBytes()))
        // Colours in order: ad cover red, goods main picture green, then the two description
        // pictures yellow and cyan.
        assertEquals(listOf(Color.RED, Color.GREEN, Color.YELLOW, Color.CYAN),
            (listOf(v.coverImg, g.coverImg) + g.describeImg.split(",")).map { pngOf(stored(it))[2] })

        EventBus.getDefault().post(EventBean(33, "-2")) // WeChat's answer: the user cancelled
        // Runs the main looper so the posted event is handled before the toast is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("用户取消支付", ShadowToast.getTextOfLatestToast())
        assertTrue(ad.isFinishing)
        // A cancelled payment leaves the order unpaid even though the ad screen closes.
        assertFalse(order.paid)
        controller.destroy()
    }

    @Test
    fun anAdNeedsAVideoAndAnExposureTier() {
        val controller = Robolectric.buildActivity(PushAdActivity::class.java).setup()
        val ad = controller.get()
        ad.findViewById<View>(R.id.tvPush).performClick()
        assertEquals("请选择视频", ShadowToast.getTextOfLatestToast())
        // Without a video no pay dialog opens at all.
        assertNull(ShadowDialog.getLatestDialog())
        pick(ad, File(dir, "ad.mp4").apply { writeBytes(ByteArray(512)) }) { ad.findViewById<View>(R.id.ivVideo).performClick() }
        waitUntil { ad.videoUrl.isNotEmpty() }
        ad.findViewById<View>(R.id.tvPush).performClick()
        // The exposure tier is checked only after the pay dialog is confirmed, so no order is
        // created.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnOk).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "请选择曝光量" }
        assertTrue(backend.state().orders.values.none { it.payFrom == "video" })
        assertFalse(ad.isFinishing)
        controller.destroy()
    }

    @Test
    fun goodsFormIsCheckedAndItsDraftComesBack() {
        // An empty form is refused first on the missing main picture.
        val first = Robolectric.buildActivity(AddGoodsActivity::class.java).setup()
        first.get().findViewById<View>(R.id.tvPush).performClick()
        assertEquals("请上传商品主图", ShadowToast.getTextOfLatestToast())
        first.destroy()
        val paths = listOf(picture("a").path, picture("b").path)
        // These preference keys hold the draft that a new goods screen fills itself from; the
        // picture lists are stored as JSON.
        SharedPreferencesManager.putString("goodsName", "旧草稿")
        SharedPreferencesManager.putString("goodsPrice", "3")
        SharedPreferencesManager.putString("goodsNum", "2")
        SharedPreferencesManager.putString("imageUrl", backend.baseUrl() + "files/old.png")
        SharedPreferencesManager.putString("images", com.aaron.baselib.utils.GsonUtils.toJson(paths))
        SharedPreferencesManager.putString("imagesLocalMedia", com.aaron.baselib.utils.GsonUtils.toJson(paths.map { LocalMedia().apply { path = it } }))
        val controller = Robolectric.buildActivity(AddGoodsActivity::class.java).setup()
        val goods = controller.get()
        assertEquals("旧草稿", goods.findViewById<EditText>(R.id.etTitle).text.toString())
        val grid = goods.findViewById<GridView>(R.id.albumResult)
        // Running the main looper lets the grid pick up the two draft pictures, giving one more
        // cell than pictures: 3.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, grid.adapter.count)
        // Deleting the first cell twice removes both pictures and leaves only the extra cell.
        repeat(2) {
            grid.getChildAt(0).findViewById<View>(R.id.iv_album_delete).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(1, grid.adapter.count)
        goods.findViewById<View>(R.id.tvPush).performClick()
        // With the main picture still in the draft, the form is now refused on the missing
        // description pictures.
        assertEquals("请上传至少一张描述图片", ShadowToast.getTextOfLatestToast())
        assertFalse(goods.isFinishing)
        controller.destroy()
    }

    /**
     * Flattens a view tree in pre-order, root first, so dialog widgets can be found by type or
     * text.
     */
    private fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()
}
