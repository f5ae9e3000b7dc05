/*
 * Drives the address screens end to end against the local backend: adding an address with
 * validation and a region picked from a dialog, editing it and clearing its default flag, then
 * deleting it from the list. Each child screen is built from the intent the management screen
 * started, and backend state is checked directly after every save. The management screen is paused
 * and resumed after each child closes, and the test waits for its list to reload.
 */
package com.calderix.svideo.activity

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.calderix.svideo.R
import com.calderix.svideo.startBackend
import com.calderix.svideo.waitUntil
import com.sevenheaven.iosswitch.ShSwitchView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.calderix.svideo.logIn

@RunWith(RobolectricTestRunner::class)
class AddressTest {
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

    /**
     * Depth-first search for the first TextView whose text equals text exactly; it returns null
     * when none matches, which the caller's !! turns into a failure.
     */
    private fun textView(root: View, text: String): TextView? = when {
        root is TextView && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { textView(root.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    @Test
    fun addWithRegionEditDefaultAndDelete() {
        val manage = Robolectric.buildActivity(AddressManagementActivity::class.java).setup()
        val rv = manage.get().findViewById<RecyclerView>(R.id.rvAddress)
        manage.get().findViewById<View>(R.id.tvAdd).performClick()
        val addC = Robolectric.buildActivity(AddAddressActivity::class.java, shadowOf(manage.get()).nextStartedActivity).setup()
        val add = addC.get()
        // Nothing on the screen is touched until add.list has been filled by its load.
        waitUntil { add.list.isNotEmpty() }
        add.findViewById<EditText>(R.id.etPhone).setText("13900000001")
        add.findViewById<EditText>(R.id.etAddressDetails).setText("体育西路1号")
        add.findViewById<View>(R.id.tvSave).performClick()
        // Saving without a name only raises a toast and sends nothing, as the empty addresses map
        // confirms.
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast())
        assertTrue(backend.state().addresses.isEmpty())

        add.findViewById<EditText>(R.id.etName).setText("张三")
        add.findViewById<View>(R.id.tvAddrss).performClick()
        // Confirming the region dialog without scrolling takes the region it first shows, checked
        // next as province, city and district text.
        textView(ShadowDialog.getLatestDialog().window!!.decorView, "确定")!!.performClick()
        assertEquals("广东省广州市天河区", add.findViewById<TextView>(R.id.tvAddrss).text.toString())
        add.findViewById<View>(R.id.tvSave).performClick()
        waitUntil { add.isFinishing }
        // single() also proves that the earlier rejected save created no record.
        val saved = backend.state().addresses.values.single()
        assertEquals(listOf("张三", "440000", "440100", "440106", "体育西路1号"),
            listOf(saved.consignee, saved.provinceId, saved.cityId, saved.districtId, saved.address))
        // The first address is stored as the default even though the default switch was never
        // touched.
        assertTrue(saved.isDefault)
        addC.destroy()

        manage.pause().resume()
        // Rows appear only after the reload request answers, hence the wait.
        waitUntil { rv.findViewHolderForAdapterPosition(0) != null }
        val row = rv.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("广东省广州市天河区体育西路1号", row.findViewById<TextView>(R.id.tvAddress).text.toString())
        row.findViewById<View>(R.id.ivEdit).performClick()
        val editC = Robolectric.buildActivity(EditAddressActivity::class.java, shadowOf(manage.get()).nextStartedActivity).setup()
        val edit = editC.get()
        assertEquals("张三", edit.findViewById<EditText>(R.id.etName).text.toString())
        val switch = edit.findViewById<ShSwitchView>(R.id.defaultValueSwitch)
        assertTrue(switch.isOn)
        // One click turns the switch off, and the save carries that through as isDefault false.
        switch.performClick()
        edit.findViewById<EditText>(R.id.etName).setText("李四")
        edit.findViewById<View>(R.id.tvSave).performClick()
        waitUntil { edit.isFinishing }
        // saved is the object held in backend state, so the edit changed that record in place; the
        // region ids are untouched.
        assertEquals("李四", saved.consignee)
        assertEquals("440106", saved.districtId)
        assertFalse(saved.isDefault)
        editC.destroy()

        manage.pause().resume()
        // Waits for the new name rather than for any row, since the old row can still be showing
        // before the reload lands.
        waitUntil { (rv.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.tvName)?.text ?: "") == "李四" }
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ivDel).performClick()
        // Deletion asks for confirmation; only btnOk sends the request, and the list empties once
        // the backend answers.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnOk).performClick()
        waitUntil { rv.adapter!!.itemCount == 0 }
        assertTrue(backend.state().addresses.isEmpty())
        manage.destroy()
    }
}
