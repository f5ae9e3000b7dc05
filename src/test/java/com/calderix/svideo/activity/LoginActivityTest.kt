/*
 * Drives SMS-code login against the local backend: a phone number requests a code, the test reads
 * the code the backend issued for that number, and a correct code stores a token and user id and
 * opens the main screen. An empty phone or a wrong code must leave no token, start no screen and
 * keep the login screen open.
 */
package com.calderix.svideo.activity

import android.widget.EditText
import android.widget.TextView
import backend.Backend
import com.aaron.baselib.manager.SharedPreferencesManager
import com.calderix.svideo.MainActivity
import com.calderix.svideo.R
import com.calderix.svideo.startBackend
import com.calderix.svideo.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private lateinit var backend: Backend

    @Before
    fun setUp() {
        // No logIn here, so both tests start logged out.
        backend = startBackend()
    }

    // LoginActivity registers on the event bus: each test closes the one it opened.
    private var opened: ActivityController<LoginActivity>? = null

    @After
    fun tearDown() {
        opened?.destroy()
        backend.stop()
    }

    @Test
    fun logInWithTheSmsCode() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().also { opened = it }.get()
        val tvCode = activity.findViewById<TextView>(R.id.tvCode)
        activity.findViewById<EditText>(R.id.etPhone).setText("13800000009")
        tvCode.performClick()
        // The code button is disabled once the send succeeds, which marks that the backend has
        // issued a code.
        waitUntil { !tvCode.isEnabled }
        val code = backend.lastCode("13800000009")
        activity.findViewById<EditText>(R.id.etCode).setText(code)
        activity.findViewById<TextView>(R.id.tvLogin).performClick()
        // peekNextStartedActivity does not consume the intent, so the next line can still take it.
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        val token = SharedPreferencesManager.loadString("TOKEN", "")
        // The stored openId must be the user the backend bound to the stored token.
        assertEquals(backend.state().tokens[token], SharedPreferencesManager.loadString("openId", ""))
    }

    @Test
    fun emptyPhoneAndWrongCodeAreRefused() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().also { opened = it }.get()
        activity.findViewById<TextView>(R.id.tvCode).performClick()
        // An empty phone is refused with a toast before any code request is sent.
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast())
        activity.findViewById<EditText>(R.id.etPhone).setText("13800000009")
        activity.findViewById<EditText>(R.id.etCode).setText("000000")
        activity.findViewById<TextView>(R.id.tvLogin).performClick()
        // Waits for a different toast, since the earlier one is still the latest.
        waitUntil { ShadowToast.getTextOfLatestToast() != "请输入手机号" }
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals("", SharedPreferencesManager.loadString("TOKEN", ""))
        assertFalse(activity.isFinishing)
    }
}
