/*
 * Robolectric tests drive the buyer's order screens and the seller's assets, shop centre and order
 * centre against a backend started fresh for each test. Each test writes orders straight into the
 * backend state through order(), stores a token for the acting user and builds the activity. It
 * then waits for the pages' lists to fill, clicks rows, buttons and dialogs, and checks both the
 * screen and the backend state. waitUntil and toastAfter hold each assertion until the
 * asynchronous replies have landed. afterAFailedLoadMore stops the backend and starts a new one on
 * the same port, so it must run while a screen is already showing.
 */
package com.calderix.svideo.activity

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.Backend
import backend.State
import com.aaron.baselib.manager.SharedPreferencesManager
import com.calderix.svideo.APP
import com.calderix.svideo.R
import com.calderix.svideo.adapter.MyOrderAdapter
import com.calderix.svideo.base.EventBean
import com.calderix.svideo.base.MainPagerAdapter
import com.calderix.svideo.bean.OrderBean
import com.calderix.svideo.dialog.MessageDialog
import com.calderix.svideo.dialog.PayDialog
import com.calderix.svideo.fragment.MyOrderFragment
import com.calderix.svideo.fragment.OrderFragment
import com.calderix.svideo.startBackend
import com.calderix.svideo.waitUntil
import com.flyco.tablayout.CommonTabLayout
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.lang.reflect.Proxy

/** The buyer's orders (J37, J38) and the seller's side: assets, shop centre, order centre (J32, J39, J40). */
@RunWith(RobolectricTestRunner::class)
class OrdersTest {
    /**
     * Reassigned by afterAFailedLoadMore when the backend is restarted, so it is lateinit var
     * rather than fixed at construction.
     */
    private lateinit var backend: Backend
    /**
     * A getter rather than a stored value, so after a restart it reads the new backend's state and
     * not the stopped one's.
     */
    private val state get() = backend.state()

    @Before
    fun setUp() {
        backend = startBackend()
    }

    @After
    fun tearDown() {
        // Stops whichever backend is current at that point, including one restarted by
        // afterAFailedLoadMore.
        backend.stop()
    }

    /**
     * Stores a backend-issued token for userId under "TOKEN"; screens built after this act as that
     * user. Orders of buyer 1 show up after login("1"), and orders to seller 2 after login("2").
     */
    private fun login(userId: String) = SharedPreferencesManager.putString("TOKEN", backend.issueToken(userId))

    /** An order of seller 2's goods 1 as getCreateOrder makes it; paid through markPaid (the pay service's part). */
    private fun order(buyer: String, status: Int, oid: String) {
        // Builds and inserts the order under the state's lock, so the backend never sees a
        // half-filled order while it serves requests.
        synchronized(state) {
            val g = state.goods("1")
            state.orders[oid] = State.Order().apply {
                id = oid; payFrom = "goods"; buyerId = buyer; sellerId = g.sellerId; money = g.price; time = state.now()
                address = State.Address().apply {
                    consignee = "张三"; phone = "13800000001"; province = "广东省"; city = "广州市"; district = "天河区"
                    address = "体育西路1号"
                }
                lines.add(State.OrderLine().apply { goodsId = g.id; name = g.name; coverImg = g.coverImg; goodsPrice = g.price; goodsNum = 1 })
            }
        }
        // Statuses 1 to 3 are first paid through markPaid, so they carry whatever payment does in
        // the backend. Status 0 stays unpaid, and 4 is set without payment.
        if (status in 1..3) backend.markPaid(oid)
        // A second locked block, because markPaid is called outside the lock.
        synchronized(state) {
            val o = state.order(oid)
            // Shipped and later orders get a courier number of "SF" plus the id, so T12 gets
            // SFT12; the details and shipping tests read it back.
            if (status >= 2) o.apply { courierCompany = "顺丰速运"; courierNumber = "SF$oid" }
            // Written last, so it overrides whatever status markPaid left. For example, status 2
            // ends as 2 even though markPaid ran first.
            o.status = status
        }
    }

    /**
     * The pager adapter holds one fragment per tab, and getItem(i) returns tab i's page.
     */
    private fun pages(activity: android.app.Activity) = activity.findViewById<ViewPager>(R.id.mViewPager).adapter as MainPagerAdapter

    private fun rv(page: Fragment) = page.requireView().findViewById<RecyclerView>(R.id.rvOrder)

    /**
     * Only rows that are laid out have a holder, so i must be a position the list has already
     * shown.
     */
    private fun row(rv: RecyclerView, i: Int): View = rv.findViewHolderForAdapterPosition(i)!!.itemView

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    private fun click(view: View, id: Int) = view.findViewById<View>(id).performClick()

    /**
     * The tab layout's first child holds the tab views, so clicking its i-th child selects tab i
     * as a user tap would.
     */
    private fun showTab(activity: android.app.Activity, i: Int) =
        (activity.findViewById<CommonTabLayout>(R.id.mTabLayout).getChildAt(0) as ViewGroup).getChildAt(i).performClick()

    /** The shown type of [oid]'s row on [page], once the page holds that order in [status]. */
    private fun shownType(page: Fragment, oid: String, status: String): String {
        // Both fragment types expose a list of OrderBean, and the rest of the helper works the
        // same on either.
        val list = if (page is MyOrderFragment) page.list else (page as OrderFragment).list
        // Waits until the reload shows the order in the expected status, given as a string such as
        // "4". This is needed because the refresh after an action arrives asynchronously.
        waitUntil { list.any { it.orderid == oid && it.status == status } }
        return text(com.calderix.svideo.row(rv(page), list.indexOfFirst { it.orderid == oid }), R.id.tvType)
    }

    private fun toastAfter(action: () -> Unit): String {
        // Clears the last toast first, so the wait below ends only on a toast that action itself
        // caused.
        ShadowToast.reset()
        action()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun myOrdersInSixTabsAndPayByWechat() {
        login("1")
        // Buyer 1 gets T10 to T14 in statuses 0 to 4. T30 belongs to buyer 3 and must appear on
        // none of buyer 1's pages.
        for (s in 0..4) order("1", s, "T1$s")
        order("3", 0, "T30")
        var sent: PayReq? = null
        // A dynamic proxy records the PayReq handed to sendReq. It answers true for primitive
        // boolean methods and null otherwise, since a null primitive return would fail on
        // unboxing.
        APP.wxApi = Proxy.newProxyInstance(IWXAPI::class.java.classLoader, arrayOf(IWXAPI::class.java)) { _, m, args ->
            if (m.name == "sendReq") sent = args[0] as PayReq
            if (m.returnType == java.lang.Boolean.TYPE) true else null
        } as IWXAPI
        val controller = Robolectric.buildActivity(MyOrderActivity::class.java).setup()
        val activity = controller.get()
        val pages = (0..5).map { pages(activity).getItem(it) as MyOrderFragment }
        waitUntil { pages.all { it.list.isNotEmpty() } }
        // The first tab holds all of buyer 1's orders, newest first, and leaves out buyer 3's T30.
        assertEquals(listOf("T14", "T13", "T12", "T11", "T10"), pages[0].list.map { it.orderid })
        val tabs = activity.findViewById<CommonTabLayout>(R.id.mTabLayout)
        for (i in 1..5) {
            // Tab i holds the order whose status is i - 1. For example, tab 1 holds T10 with
            // status 0 and tab 5 holds T14 with status 4.
            assertEquals(listOf("T1${i - 1}"), pages[i].list.map { it.orderid })
            // Each row's type label matches the title of the tab it sits on.
            assertEquals(tabs.getTitleView(i).text.toString(), text(row(rv(pages[i]), 0), R.id.tvType))
        }

        // On an unpaid row this button opens the pay dialog, and its OK starts WeChat Pay.
        click(row(rv(pages[1]), 0), R.id.tvFh)
        click((ShadowDialog.getLatestDialog() as PayDialog).window!!.decorView, R.id.btnOk)
        waitUntil { sent != null }
        // The prepay id is "wx" followed by the request's timeStamp and the order id, so the
        // request can be traced back to T10.
        assertEquals("wx" + sent!!.timeStamp + "T10", sent!!.prepayId)
        assertEquals("Sign=WXPay", sent!!.packageValue)
        // Marks T10 paid in the backend before the app hears the WeChat answer, as the pay service
        // would.
        backend.markPaid("T10")
        // WeChat's answer, as WXPayEntryActivity posts it
        assertEquals("支付成功", toastAfter { EventBus.getDefault().post(EventBean(33, "0")) })
        // After a successful payment the unpaid tab is empty. The paid tab holds T10 next to the
        // already paid T11.
        waitUntil { pages[1].list.isEmpty() && pages[2].list.size == 2 }
        assertEquals(1, state.order("T10").status)
        controller.destroy()
    }

    @Test
    fun cancelAndConfirmReceiptReachTheBackend() {
        login("1")
        order("1", 0, "T10")
        order("1", 2, "T12")
        val controller = Robolectric.buildActivity(MyOrderActivity::class.java).setup()
        val pages = (0..5).map { pages(controller.get()).getItem(it) as MyOrderFragment }
        // Tab 1 holds the unpaid T10 and tab 3 the shipped T12.
        waitUntil { pages[1].list.size == 1 && pages[3].list.size == 1 }
        // On an unpaid row, tvDetails leads to the cancel confirmation rather than to the details
        // screen.
        click(row(rv(pages[1]), 0), R.id.tvDetails)
        var dialog = ShadowDialog.getLatestDialog() as MessageDialog
        assertEquals("确定要取消吗？", text(dialog.window!!.decorView, R.id.description))
        click(dialog.window!!.decorView, R.id.btnOk)
        waitUntil { pages[1].list.isEmpty() }
        // Confirming the cancel sets status 4 in the backend.
        assertEquals(4, state.order("T10").status)
        // Shown again, 已取消 and 全部 reload: the order stands there as cancelled, without a pull-down.
        showTab(controller.get(), 5)
        assertEquals("已取消", shownType(pages[5], "T10", "4"))
        showTab(controller.get(), 0)
        assertEquals("已取消", shownType(pages[0], "T10", "4"))

        // On a shipped row, tvFh offers receipt confirmation.
        assertEquals("确认收货", text(row(rv(pages[3]), 0), R.id.tvFh))
        click(row(rv(pages[3]), 0), R.id.tvFh)
        dialog = ShadowDialog.getLatestDialog() as MessageDialog
        click(dialog.window!!.decorView, R.id.btnOk)
        waitUntil { pages[3].list.isEmpty() }
        // Confirming receipt moves T12 to status 3 and out of tab 3.
        assertEquals(3, state.order("T12").status)
        controller.destroy()
    }

    @Test
    fun aReusedRowOpensTheDetailsNotThePreviousRowsPayment() {
        // Two beans with no goods are enough for binding, one in status "0" (unpaid) and one in
        // "3".
        val orders = listOf("0", "3").map { s -> OrderBean().apply { status = s; goods = arrayListOf() } }
        val adapter = MyOrderAdapter(RuntimeEnvironment.getApplication(), orders, R.layout.adapter_order)
        val calls = mutableListOf<String>()
        adapter.setOnItemBtnClickListener(object : MyOrderAdapter.BtnClickListener {
            override fun onItemClick(v: View, position: Int) { calls.add("details $position") }
            override fun onItemClickCancel(v: View, position: Int) { calls.add("cancel $position") }
            override fun onItemClickPay(v: View, position: Int) { calls.add("pay $position") }
            override fun onItemClickConfirm(v: View, position: Int) { calls.add("confirm $position") }
        })
        // One holder bound first to the unpaid row and then to the status-3 row imitates a
        // recycled view.
        val holder = adapter.onCreateViewHolder(FrameLayout(RuntimeEnvironment.getApplication()), 0)
        adapter.onBindViewHolder(holder, 0)
        adapter.onBindViewHolder(holder, 1)
        assertEquals("查看详情", text(holder.itemView, R.id.tvFh))
        // The click must use the listeners of the latest binding, reporting details for position 1
        // and not pay for position 0.
        click(holder.itemView, R.id.tvFh)
        assertEquals(listOf("details 1"), calls)
    }

    @Test
    fun orderDetailsShowAddressGoodsAndCourierNumber() {
        login("1")
        order("1", 2, "T12")
        val controller = Robolectric.buildActivity(MyOrderActivity::class.java).setup()
        val page = pages(controller.get()).getItem(3) as MyOrderFragment
        waitUntil { page.list.size == 1 }
        // Clicking the row itself, not one of its buttons, starts the details activity.
        row(rv(page), 0).performClick()
        val intent = shadowOf(controller.get()).nextStartedActivity
        assertEquals(OrderDetailsActivity::class.java.name, intent.component?.className)
        // The details screen is built from the exact intent the list started, so it receives the
        // same order id.
        val details = Robolectric.buildActivity(OrderDetailsActivity::class.java, intent).setup().get().window.decorView
        val o = state.order("T12")
        assertEquals(o.address.consignee, text(details, R.id.tvName))
        // The address line joins province, city, district and street without separators.
        assertEquals("广东省广州市天河区体育西路1号", text(details, R.id.tvAddress))
        assertEquals("快递单号：SFT12", text(details, R.id.tvOrderNum))
        assertEquals("订单编号：T12", text(details, R.id.tvOrderNo))
        val goods = row(details.findViewById<RecyclerView>(R.id.rvGoods), 0)
        assertEquals(o.lines[0].name, text(goods, R.id.tvTitle))
        assertEquals("x1", text(goods, R.id.tvNum))
        controller.destroy()
    }

    /** Load-more with the backend down, then again with one back on its port that [arrange] fills: the count after. */
    private fun afterAFailedLoadMore(screen: View, arrange: () -> Unit, count: () -> Int): Int {
        val refresh = screen.findViewById<TwinklingRefreshLayout>(R.id.refreshView)
        // Keeps the port so the new backend answers at the base URL the screen already uses.
        val port = java.net.URI(backend.baseUrl()).port
        // With the backend stopped, the next load-more fails with the network-failure toast.
        backend.stop()
        assertEquals("网络连接失败，请检查网络", toastAfter { refresh.startLoadMore() })
        // A new backend starts with empty state and its own tokens, so arrange logs in and seeds
        // the same orders again.
        backend = Backend.start(port)
        arrange()
        val before = count()
        ShadowToast.reset()
        refresh.startLoadMore()
        // Ends on either more rows or any toast, so a second failure returns the old count instead
        // of waiting forever.
        waitUntil { count() > before || ShadowToast.getTextOfLatestToast() != null }
        return count()
    }

    @Test
    fun myOrdersLoadMoreAfterAFailedOneBringsTheSecondPage() {
        // Eleven unpaid orders against a first page of ten, so only a second page can reach 11.
        val arrange = { login("1"); for (i in 10..20) order("1", 0, "T$i") }
        arrange()
        val controller = Robolectric.buildActivity(MyOrderActivity::class.java).setup()
        val page = pages(controller.get()).getItem(0) as MyOrderFragment
        waitUntil { page.list.size == 10 }
        // 11 means the failed attempt did not use up the second page; the retry still fetched it.
        assertEquals(11, afterAFailedLoadMore(page.requireView(), arrange) { page.list.size })
        controller.destroy()
    }

    @Test
    fun orderCentreLoadMoreAfterAFailedOneBringsTheSecondPage() {
        // Seller 2 logs in, and buyer 1's eleven paid orders fill the order centre's paid tab.
        val arrange = { login("2"); for (i in 10..20) order("1", 1, "T$i") }
        arrange()
        val controller = Robolectric.buildActivity(OrderManageActivity::class.java).setup()
        val page = pages(controller.get()).getItem(0) as OrderFragment
        waitUntil { page.list.size == 10 }
        assertEquals(11, afterAFailedLoadMore(page.requireView(), arrange) { page.list.size })
        controller.destroy()
    }

    @Test
    fun assetsLoadMoreAfterAFailedOneBringsTheSecondPage() {
        // Each paid order adds one entry to seller 2's assets list, eleven in all against a first
        // page of ten.
        val arrange = { login("2"); for (i in 10..20) order("1", 1, "T$i") }
        arrange()
        val activity = Robolectric.buildActivity(MyPropertyActivity::class.java).setup().get()
        waitUntil { activity.list.size == 10 }
        assertEquals(11, afterAFailedLoadMore(activity.window.decorView, arrange) { activity.list.size })
    }

    @Test
    fun sellersAssetsShowBalancesLogAndWithdrawalNotice() {
        login("2")
        order("1", 1, "T11")
        // The balances on screen come from these extras, not from the backend.
        val intent = Intent(RuntimeEnvironment.getApplication(), MyPropertyActivity::class.java)
            .putExtra("balance", "180.00").putExtra("freezeBalance", "59.00")
        val activity = Robolectric.buildActivity(MyPropertyActivity::class.java, intent).setup().get()
        val screen = activity.window.decorView
        assertEquals("180.00", text(screen, R.id.tvPrice))
        assertEquals("59.00", text(screen, R.id.tvDjPrice))
        val log = activity.findViewById<RecyclerView>(R.id.rbMessage)
        // The one paid order T11 gives seller 2 exactly one merchant log entry.
        waitUntil { log.adapter!!.itemCount == 1 }
        val entry = state.logsOf("2", State.KIND_MERCHANT)[0]
        assertEquals(entry.operation, text(row(log, 0), R.id.tvName))
        assertEquals("+59.00", text(row(log, 0), R.id.tvPrice))
        // The withdrawal button only shows the backend's tixianMsg as a toast.
        assertEquals(state.tixianMsg, toastAfter { click(screen, R.id.tvWithdrawal) })
    }

    @Test
    fun shopCentreShowsTheFiguresAndOpensOrdersAndAssets() {
        login("2")
        // Only the paid T11 counts in the figures; the unpaid T10 adds nothing to frozen balance,
        // turnover or orders to ship.
        order("1", 1, "T11")
        order("1", 0, "T10")
        val activity = Robolectric.buildActivity(ShopCenterActivity::class.java).setup().get()
        val screen = activity.window.decorView
        waitUntil { text(screen, R.id.tvBalance).isNotEmpty() }
        val seller = state.user("2")
        assertEquals(seller.goodsBalance.toPlainString(), text(screen, R.id.tvBalance))
        assertEquals("59.00", text(screen, R.id.tvFreezeBalance))
        assertEquals("59.00", text(screen, R.id.tvTodayTurnover))
        assertEquals("1", text(screen, R.id.tvSendOutGoods))
        click(screen, R.id.tvOrderCenter)
        assertEquals(OrderManageActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        click(screen, R.id.tvProperty)
        val assets = shadowOf(activity).nextStartedActivity
        assertEquals(MyPropertyActivity::class.java.name, assets.component?.className)
        // The shop centre passes its shown balance and the seller's frozen goods balance on to the
        // assets screen as extras.
        assertEquals("180.00", assets.getStringExtra("balance"))
        assertEquals(seller.freezeGoodsBalance.toPlainString(), assets.getStringExtra("freezeBalance"))
    }

    /** Picks the item at [index] in the courier picker and confirms. */
    private fun pick(dialog: Dialog, index: Int) {
        // Flattens the dialog's view tree in pre-order, so the picker and the confirm text can be
        // found without ids.
        fun all(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else listOf()
        val views = all(dialog.window!!.decorView)
        // Sets the first NumberPicker found; index 1 selects the second courier in the list.
        views.filterIsInstance<NumberPicker>()[0].value = index
        views.first { it is TextView && it.text.toString() == "确定" }.performClick()
    }

    @Test
    fun orderCentreInFourTabsShipsAnOrder() {
        login("2")
        // Seller 2 gets T10 to T13 in statuses 0 to 3.
        for (s in 0..3) order("1", s, "T1$s")
        val controller = Robolectric.buildActivity(OrderManageActivity::class.java).setup()
        val activity = controller.get()
        val pages = (0..3).map { pages(activity).getItem(it) as OrderFragment }
        waitUntil { pages.all { it.list.isNotEmpty() } }
        // The first tab lists only paid and later orders, newest first, so the unpaid T10 is
        // absent.
        assertEquals(listOf("T13", "T12", "T11"), pages[0].list.map { it.orderid })
        val tabs = activity.findViewById<CommonTabLayout>(R.id.mTabLayout)
        for (i in 1..3) {
            // Here tab i holds the order with status i, unlike the buyer's tabs, which are shifted
            // by one.
            assertEquals(listOf("T1$i"), pages[i].list.map { it.orderid })
            assertEquals(tabs.getTitleView(i).text.toString(), text(row(rv(pages[i]), 0), R.id.tvType))
        }
        click(row(rv(pages[1]), 0), R.id.tvFh)
        // Shipping starts SendOutGoodsActivity for a result, with the order id in the "id" extra.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals("T11", started.intent.getStringExtra("id"))
        val send = Robolectric.buildActivity(SendOutGoodsActivity::class.java, started.intent).setup().get()
        val company = send.findViewById<TextView>(R.id.tvCompany)
        // The company field gets its click listener only after the screen is ready, so the test
        // waits for it before clicking.
        waitUntil { company.hasOnClickListeners() }
        company.performClick()
        pick(ShadowDialog.getLatestDialog(), 1)
        assertEquals("中通快递", company.text.toString())
        send.findViewById<EditText>(R.id.etCourierNumber).setText("ZT1001")
        click(send.window.decorView, R.id.tvSend)
        waitUntil { send.isFinishing }
        // Result code 150 reports a successful shipment to the order centre.
        assertEquals(150, shadowOf(send).resultCode)
        val o = state.order("T11")
        assertEquals(listOf(2, "中通快递", "ZT1001"), listOf(o.status, o.courierCompany, o.courierNumber))
        // Hands the result to the order centre by hand, which makes it reload; the unpaid-to-ship
        // tab then empties.
        shadowOf(activity).receiveResult(started.intent, 150, null)
        waitUntil { pages[1].list.isEmpty() }
        showTab(activity, 2)
        assertEquals("待收货", shownType(pages[2], "T11", "2"))
        showTab(activity, 0)
        assertEquals("待收货", shownType(pages[0], "T11", "2"))
        // A shipped row in the first tab hides the seller's action button.
        assertEquals(View.GONE, com.calderix.svideo.row(rv(pages[0]), pages[0].list.indexOfFirst { it.orderid == "T11" }).findViewById<View>(R.id.tvFh).visibility)
        controller.destroy()
    }

    @Test
    fun shippingWithoutCompanyOrNumberOrTwiceIsRefused() {
        login("2")
        // T12 is already shipped, so only the backend can refuse once both fields are filled.
        order("1", 2, "T12")
        val intent = Intent(RuntimeEnvironment.getApplication(), SendOutGoodsActivity::class.java).putExtra("id", "T12")
        val send = Robolectric.buildActivity(SendOutGoodsActivity::class.java, intent).setup().get()
        val screen = send.window.decorView
        // The checks run in order: company first, then courier number, then the backend.
        assertEquals("请选择快递公司", toastAfter { click(screen, R.id.tvSend) })
        waitUntil { send.findViewById<View>(R.id.tvCompany).hasOnClickListeners() }
        click(screen, R.id.tvCompany)
        pick(ShadowDialog.getLatestDialog(), 0)
        assertEquals("请输入快递单号", toastAfter { click(screen, R.id.tvSend) })
        send.findViewById<EditText>(R.id.etCourierNumber).setText("SF2002")
        assertEquals("当前订单不能发货", toastAfter { click(screen, R.id.tvSend) })
        assertFalse(send.isFinishing)
        // The refused request leaves the courier number set by order() in place.
        assertEquals("SFT12", state.order("T12").courierNumber)
    }
}
