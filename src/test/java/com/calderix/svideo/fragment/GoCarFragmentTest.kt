/*
 * Drives the cart tab of MainActivity against a local backend seeded with one cart, and checks
 * selection totals, quantity changes, settlement and deletion in one long sequence. Each step
 * starts from the state the step before left, so the order of clicks matters: every total asserted
 * holds only for the selections made so far. Views are looked up again through small lambdas each
 * time, because rebinding and data changes can replace the row views the test touched earlier.
 */
package com.calderix.svideo.fragment

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.calderix.svideo.MainActivity
import com.calderix.svideo.R
import com.calderix.svideo.adapter.GoCarAdapter
import com.calderix.svideo.base.MJBaseViewHolder
import com.calderix.svideo.activity.ConfirmOrderActivity
import com.calderix.svideo.startBackend
import com.calderix.svideo.waitUntil
import com.flyco.tablayout.CommonTabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import com.calderix.svideo.logIn

@RunWith(RobolectricTestRunner::class)
class GoCarFragmentTest {
    private lateinit var backend: Backend

    @Before
    fun setUp() {
        backend = startBackend()
        logIn(backend, "1")
    }

    @After
    fun tearDown() {
        backend.stop()
    }

    @Test
    fun selectQuantityDeleteAndSettle() {
        // Seeded before the activity starts, so the first cart load sees goods "1" at quantity 2
        // and goods "2" at quantity 1.
        backend.state().carts["1"] = linkedMapOf("1" to 2, "2" to 1)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        val tabs = main.findViewById<CommonTabLayout>(R.id.mTabLayout)
        (tabs.getChildAt(0) as ViewGroup).getChildAt(2).performClick()
        val rv = { main.findViewById<RecyclerView>(R.id.rvGoCar) }
        // Both the list and its second row have to exist before any row is read.
        waitUntil { rv() != null && rv().findViewHolderForAdapterPosition(1) != null }
        val row = { i: Int -> rv().findViewHolderForAdapterPosition(i)!!.itemView }
        val total = { main.findViewById<TextView>(R.id.tvTotalPrice).text.toString() }
        val cart = { backend.state().carts["1"]!!.toMap() }
        assertEquals("帆布托特包", row(1).findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals("¥0.00", total())

        row(0).findViewById<CheckBox>(R.id.cbSelect).performClick()
        // Nothing is selected at first, so the total is zero; checking row 0 (quantity 2 at 59.00)
        // gives 118.00.
        assertEquals("¥118.00", total())
        // A recycled row view bound to other goods leaves the goods it showed before as they were.
        val adapter = rv().adapter as GoCarAdapter
        adapter.bindViewHolder(rv().findViewHolderForAdapterPosition(0) as MJBaseViewHolder, 1)
        assertTrue(adapter.getItem(0).checked)
        assertEquals("¥118.00", total())
        // Rebinds every row to its own goods again before the next clicks use them.
        adapter.notifyDataSetChanged()
        waitUntil { rv().findViewHolderForAdapterPosition(1) != null }
        row(1).findViewById<View>(R.id.ivPush).performClick()
        // The plus button on row 1 raises goods "2" to 2 on the server and on the row, while row
        // 0's selection and the total stay as they were.
        waitUntil { cart()["2"] == 2 && row(1).findViewById<TextView>(R.id.tvNum).text.toString() == "2" }
        assertTrue(row(0).findViewById<CheckBox>(R.id.cbSelect).isChecked)
        assertEquals("¥118.00", total())
        row(0).findViewById<View>(R.id.ivLess).performClick()
        // One step down takes goods "1" from 2 to 1, so the total falls to 59.00; a further step
        // at 1 is refused with a toast and leaves the cart unchanged.
        waitUntil { cart()["1"] == 1 && total() == "¥59.00" }
        row(0).findViewById<View>(R.id.ivLess).performClick()
        assertEquals("不能再少了！", ShadowToast.getTextOfLatestToast())
        assertEquals(1, cart()["1"])

        main.findViewById<CheckBox>(R.id.cbHui).performClick()
        // Selecting everything adds goods "2": 138.80 − 59.00 = 79.80 for two, so 39.90 each.
        waitUntil { total() == "¥138.80" }
        main.findViewById<View>(R.id.tvSettlement).performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(ConfirmOrderActivity::class.java.name, next.component?.className)
        // Settlement passes both selected rows to the order screen, with type 1.
        assertEquals(1, next.getIntExtra("type", -1))
        assertEquals(2, (next.getSerializableExtra("list") as List<*>).size)

        main.findViewById<View>(R.id.btnOperation).performClick()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.btnDelete).visibility)
        // After select-all, this click unchecks row 1, so only goods "1" is left selected;
        // deleting removes it and leaves {"2": 2}.
        row(1).findViewById<CheckBox>(R.id.cbSelect).performClick()
        main.findViewById<View>(R.id.btnDelete).performClick()
        waitUntil { rv().adapter!!.itemCount == 1 }
        assertEquals(mapOf("2" to 2), cart())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.tvSettlement).visibility)
        controller.destroy()
    }
}
