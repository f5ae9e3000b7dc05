/*
 * Opens the goods detail screen for a goods id and checks how it loads from the backend, how the
 * quantity stepper behaves, and what add-to-cart and buy-now send. Buy-now is checked by the
 * intent it starts, whose serialized cart line carries goods id, price and quantity to the order
 * confirmation screen. An unknown id must leave the buy button doing nothing.
 */
package com.calderix.svideo.activity

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.calderix.svideo.R
import com.calderix.svideo.bean.CartListBean
import com.calderix.svideo.startBackend
import com.calderix.svideo.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import com.calderix.svideo.logIn

@RunWith(RobolectricTestRunner::class)
class GoodsDetailsActivityTest {
    private lateinit var backend: Backend

    @Before
    fun setUp() {
        backend = startBackend()
        logIn(backend, "1")
    }

    @After
    fun tearDown() {
        // opened is declared below; every activity built through open is destroyed here.
        opened.forEach { it.destroy() }
        backend.stop()
    }

    private val opened = ArrayList<ActivityController<*>>()

    private fun open(id: String) = Robolectric.buildActivity(GoodsDetailsActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), GoodsDetailsActivity::class.java).putExtra("id", id)).setup().also { opened.add(it) }.get()

    @Test
    fun quantityAddToCartAndBuyNow() {
        val activity = open("1")
        val name = activity.findViewById<TextView>(R.id.tvGoodsName)
        // The name stays empty until the backend answers, so its text marks the end of loading.
        waitUntil { name.text.isNotEmpty() }
        assertEquals("不锈钢保温杯", name.text.toString())
        assertEquals("剩余：50", activity.findViewById<TextView>(R.id.tvStock).text.toString())
        assertEquals("￥59.00", activity.findViewById<TextView>(R.id.tvPrice).text.toString())
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.rvImage).adapter!!.itemCount)
        val num = activity.findViewById<TextView>(R.id.tvNum)
        // Minus at 1 stays at 1: the quantity never drops below one.
        activity.findViewById<android.view.View>(R.id.ivLess).performClick()
        assertEquals("1", num.text.toString())
        // 1 plus 2 minus 1 leaves 2.
        repeat(2) { activity.findViewById<android.view.View>(R.id.ivPlus).performClick() }
        activity.findViewById<android.view.View>(R.id.ivLess).performClick()
        assertEquals("2", num.text.toString())

        activity.findViewById<TextView>(R.id.tvAdd).performClick()
        // The toast follows the backend's answer, so once it shows the cart write is done.
        waitUntil { ShadowToast.getTextOfLatestToast() == "加入购物车成功" }
        // The backend cart holds the stepper's count of 2 for goods 1.
        assertEquals(2, backend.state().carts["1"]!!["1"])

        activity.findViewById<TextView>(R.id.tvBuy).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ConfirmOrderActivity::class.java.name, next.component?.className)
        // The same type 0 that ConfirmOrderActivityTest passes when it builds the screen itself.
        assertEquals(0, next.getIntExtra("type", -1))
        val line = (next.getSerializableExtra("list") as List<*>).single() as CartListBean
        assertEquals(listOf("1", "59.00", 2), listOf(line.goods_id, line.price, line.goods_num))
    }

    @Test
    fun unknownGoodsLeavesBuyUnarmed() {
        val activity = open("999")
        // Waits for any toast, since the error answer arrives after a request.
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("商品不存在", ShadowToast.getTextOfLatestToast())
        activity.findViewById<TextView>(R.id.tvBuy).performClick()
        // With no goods loaded, tapping buy starts nothing.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
