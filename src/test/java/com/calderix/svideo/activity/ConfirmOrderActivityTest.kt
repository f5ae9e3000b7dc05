/*
 * Exercises the order confirmation screen through both payment paths. Each test first builds an
 * order for two of goods 1 and picks the seeded address through the address screen, handing its
 * result back by hand. The WeChat test wraps the app's IWXAPI in a proxy that records each request
 * and still forwards to the real API, then delivers a payment answer the way the SDK does so that
 * WXPayEntryActivity handles it. The Alipay test lets the real PayTask run and checks how its
 * immediate answer is reported. Every activity built through start is destroyed in tearDown.
 */
package com.calderix.svideo.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import backend.State
import com.calderix.svideo.APP
import com.calderix.svideo.R
import com.calderix.svideo.bean.CartListBean
import com.calderix.svideo.startBackend
import com.calderix.svideo.waitUntil
import com.calderix.svideo.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.lang.reflect.Proxy
import com.calderix.svideo.logIn

@RunWith(RobolectricTestRunner::class)
class ConfirmOrderActivityTest {
    private lateinit var backend: Backend
    /**
     * Controllers built by start, destroyed in tearDown so that no activity outlives its test.
     */
    private val opened = ArrayList<ActivityController<*>>()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        backend = startBackend()
        logIn(backend, "1")
        // One default address for user 1; its id a1 is what the WeChat test later finds on the
        // created order.
        backend.state().addresses["a1"] = State.Address().apply {
            id = "a1"; userId = "1"; consignee = "张三"; phone = "13900000001"; provinceId = "440000"; province = "广东省"
            cityId = "440100"; city = "广州市"; districtId = "440106"; district = "天河区"; address = "体育西路1号"; isDefault = true
        }
    }

    @After
    fun tearDown() {
        opened.forEach { it.destroy() }
        backend.stop()
    }

    private fun <T : android.app.Activity> start(cls: Class<T>, intent: Intent) =
        Robolectric.buildActivity(cls, intent).setup().also { opened.add(it) }.get()

    /** Buy two of goods 1 (59.00) and pick the address through AddressManagementActivity. */
    private fun confirmWithAddress(): ConfirmOrderActivity {
        val list = arrayListOf(CartListBean("1", "不锈钢保温杯", "59.00", null, 2))
        val confirm = start(ConfirmOrderActivity::class.java,
            Intent(app, ConfirmOrderActivity::class.java).putExtras(Bundle().apply { putSerializable("list", list); putInt("type", 0) }))
        // 59.00 times 2 gives 118.00, shown before any address is chosen.
        assertEquals("¥118.00", confirm.findViewById<TextView>(R.id.tvAllPrice).text.toString())
        confirm.findViewById<View>(R.id.tvPay).performClick()
        // Paying before an address is chosen only raises a toast; no order exists yet.
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast())
        confirm.findViewById<View>(R.id.llAddress).performClick()
        val forResult = shadowOf(confirm).nextStartedActivityForResult
        // The address screen is started for a result with this request code, which receiveResult
        // below echoes back.
        assertEquals(150, forResult.requestCode)
        val manageC = Robolectric.buildActivity(AddressManagementActivity::class.java, forResult.intent).setup()
        val manage = manageC.get()
        val rv = manage.findViewById<RecyclerView>(R.id.rvAddress)
        waitUntil { rv.findViewHolderForAdapterPosition(0) != null }
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Tapping a row in this mode finishes the address screen at once, with the chosen address
        // in its result.
        assertTrue(manage.isFinishing)
        // Robolectric does not pass results between separately built activities, so the address
        // screen's result code and intent are handed to the confirm screen explicitly.
        shadowOf(confirm).receiveResult(forResult.intent, shadowOf(manage).resultCode, shadowOf(manage).resultIntent)
        manageC.destroy()
        assertEquals("广东省广州市天河区体育西路1号", confirm.findViewById<TextView>(R.id.tvAddress).text.toString())
        return confirm
    }

    private fun order() = backend.state().orders.values.single()

    @Test
    fun wechatPayReachesTheSdkAndItsAnswerComesBack() {
        val real = APP.wxApi
        val sent = ArrayList<BaseReq>()
        // Every sendReq argument is recorded and every call is forwarded to the real API, so its
        // behaviour is unchanged; args is null for methods without arguments, hence the empty
        // array.
        APP.wxApi = Proxy.newProxyInstance(IWXAPI::class.java.classLoader, arrayOf(IWXAPI::class.java)) { _, m, args ->
            if (m.name == "sendReq") sent.add(args[0] as BaseReq)
            m.invoke(real, *(args ?: arrayOf()))
        } as IWXAPI
        // The finally block puts the real API back so later tests never see the proxy.
        try {
            val confirm = confirmWithAddress()
            confirm.findViewById<View>(R.id.tvPay).performClick()
            // The SDK request is sent only after the backend has created the order and answered,
            // so its arrival marks that both have happened.
            waitUntil { sent.isNotEmpty() }
            val o = order()
            // Status 0, payType 2 while the WeChat box is checked, money 118.00, the seeded
            // address, and stock 48, which is the 50 shown on the goods page less the 2 bought.
            assertEquals(listOf(0, "2", "118.00", "a1", 48), listOf(o.status, o.payType, o.money.toPlainString(), o.address.id, backend.state().goods("1").num))
            val req = sent.single() as PayReq
            assertEquals(listOf("YOUR_WX_APP_ID", "1900000109", "Sign=WXPay"), listOf(req.appId, req.partnerId, req.packageValue))
            // The prepay id ends with the order id, tying the SDK request to this order.
            assertTrue(req.prepayId.endsWith(o.id))

            // WeChat's answer, sent the way the SDK sends a message to an app's entry activity.
            val answer = Bundle().apply {
                // The response is written into the bundle the way the SDK writes it, reusing the
                // request's prepay id; errCode 0 reports success.
                PayResp().apply { errCode = 0; prepayId = req.prepayId }.toBundle(this)
                putString("wx_token_key", "com.tencent.mm.openapi.token")
            }
            MMessageActV2.send(app, MMessageActV2.Args().apply {
                targetPkgName = app.packageName; targetClassName = WXPayEntryActivity::class.java.name; bundle = answer
            })
            // MMessageActV2.send only starts an activity, which Robolectric records, so the entry
            // activity is built from that recorded intent to handle the answer.
            val entry = start(WXPayEntryActivity::class.java, shadowOf(app).nextStartedActivity)
            assertTrue(entry.isFinishing)
            assertEquals("支付成功", ShadowToast.getTextOfLatestToast())
            assertEquals("需要跳转查看订单吗", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.description).text.toString())
            // The success answer does not change the order's status in the backend.
            assertEquals(0, order().status)
        } finally {
            APP.wxApi = real
        }
    }

    @Test
    fun wechatCancelClosesTheOrderScreen() {
        val confirm = confirmWithAddress()
        // Calling onResp directly skips the message path; errCode -2 is the SDK's user-cancel
        // code, and handling it also finishes the confirm screen.
        start(WXPayEntryActivity::class.java, Intent(app, WXPayEntryActivity::class.java)).onResp(PayResp().apply { errCode = -2 })
        assertEquals("用户取消支付", ShadowToast.getTextOfLatestToast())
        assertTrue(confirm.isFinishing)
    }

    @Test
    fun alipayGetsTheBackendOrderStringAndReportsTheSdkAnswer() {
        val confirm = confirmWithAddress()
        confirm.findViewById<CheckBox>(R.id.cbAli).performClick()
        // The pay boxes are exclusive: checking Alipay unchecks WeChat.
        assertFalse(confirm.findViewById<CheckBox>(R.id.cbWx).isChecked)
        confirm.findViewById<View>(R.id.tvPay).performClick()
        // The real PayTask runs: under Robolectric it answers resultStatus 5000 ("重复请求") at once,
        // which the app reports as a failed payment, on the main thread.
        waitUntil { confirm.isFinishing }
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast())
        // After the failed payment the order remains, with status 0 and payType 3 for Alipay.
        assertEquals(listOf(0, "3"), listOf(order().status, order().payType))
    }
}
