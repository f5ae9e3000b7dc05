/*
 * Drives WeChat login from LoginActivity. weChatAnswers clicks the WeChat button, then hands a
 * SendAuth.Resp straight to WXEntryActivity.onResp, as the SDK would after the user answers. An
 * unknown code leads to BindPhoneActivity carrying unionid "wx_" plus the code, and binding a
 * phone enters MainActivity. A code already bound logs in at once, and a cancelled answer starts
 * nothing.
 */
package com.calderix.svideo.wxapi

import android.widget.EditText
import android.widget.TextView
import backend.Backend
import com.aaron.baselib.manager.SharedPreferencesManager
import com.calderix.svideo.MainActivity
import com.calderix.svideo.R
import com.calderix.svideo.activity.BindPhoneActivity
import com.calderix.svideo.activity.LoginActivity
import com.calderix.svideo.startBackend
import com.calderix.svideo.waitUntil
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class WeChatLoginTest {
    /**
     * Property initializers run in order for each test instance, so the backend is up before
     * LoginActivity is set up; tearDown destroys the activity before stopping the backend.
     */
    private val backend: Backend = startBackend()
    private val login = Robolectric.buildActivity(LoginActivity::class.java).setup()

    @After
    fun tearDown() {
        login.destroy()
        backend.stop()
    }

    /** WeChat's part: the answer to the login request, handed to the entry activity the SDK opens. */
    private fun weChatAnswers(code: String?, err: Int = BaseResp.ErrCode.ERR_OK) {
        login.get().findViewById<TextView>(R.id.tvWxLogin).performClick()
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java).create().get()
        entry.onResp(SendAuth.Resp().apply { errCode = err; this.code = code })
        // The entry activity finishes whatever the answer was.
        assertTrue(entry.isFinishing)
    }

    @Test
    fun newWeChatAccountBindsAPhoneThenEntersMain() {
        weChatAnswers("newbie")
        waitUntil(60000) { shadowOf(login.get()).peekNextStartedActivity() != null }
        val bindIntent = shadowOf(login.get()).nextStartedActivity
        assertEquals(BindPhoneActivity::class.java.name, bindIntent.component?.className)
        assertEquals("wx_newbie", bindIntent.getStringExtra("unionid"))
        val bind = Robolectric.buildActivity(BindPhoneActivity::class.java, bindIntent).setup().get()
        assertEquals("绑定手机号", bind.findViewById<TextView>(R.id.tvTitle).text.toString())
        bind.findViewById<EditText>(R.id.etPhone).setText("13800000077")
        bind.findViewById<TextView>(R.id.tvCode).performClick()
        // The code is only typed once the backend has issued it for this phone.
        waitUntil { backend.lastCode("13800000077") != null }
        bind.findViewById<EditText>(R.id.etCode).setText(backend.lastCode("13800000077"))
        bind.findViewById<TextView>(R.id.tvLogin).performClick()
        waitUntil { bind.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(bind).nextStartedActivity.component?.className)
        val user = backend.state().userByPhone("13800000077")
        assertEquals("wx_newbie", user.unionid)
        // After binding, TOKEN maps to the new user's id, and openId holds that same id.
        assertEquals(user.id, backend.state().tokens[SharedPreferencesManager.loadString("TOKEN", "")])
        assertEquals(user.id, SharedPreferencesManager.loadString("openId", ""))
        assertTrue(login.get().isFinishing)
    }

    @Test
    fun boundWeChatAccountLogsInAtOnceAndACancelledAnswerDoesNothing() {
        weChatAnswers(null, BaseResp.ErrCode.ERR_USER_CANCEL)
        // Idling the main looper runs any posted work before checking that nothing was started.
        ShadowLooper.idleMainLooper()
        assertNull(shadowOf(login.get()).peekNextStartedActivity())
        // "seed3" is bound to user 3 in the seeded state, so the token issued maps to "3".
        weChatAnswers("seed3")
        waitUntil(60000) { login.get().isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(login.get()).nextStartedActivity.component?.className)
        assertEquals("3", backend.state().tokens[SharedPreferencesManager.loadString("TOKEN", "")])
        assertEquals("3", SharedPreferencesManager.loadString("openId", ""))
    }
}
