/*
 * Covers the launch screen. On first launch a consent dialog either closes the app or stores
 * consent and device flags and then routes to login, or to main when a token is stored; its two
 * links open the about screen with a title and address. Once consent is stored, a later launch
 * shows a splash view first and routes only after main-looper time passes. No backend is started.
 */
package com.calderix.svideo.activity

import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.aaron.baselib.manager.SharedPreferencesManager
import com.calderix.svideo.MainActivity
import com.calderix.svideo.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LogoActivityTest {
    private fun launch(): LogoActivity {
        val activity = Robolectric.buildActivity(LogoActivity::class.java).setup().get()
        // A short advance runs the start-up work the screen posts, such as showing the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        return activity
    }

    private fun clickInDialog(id: Int) {
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
        // Idling runs whatever the click posted before the test looks at the result.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun started(activity: LogoActivity) = shadowOf(activity).nextStartedActivity?.component?.className

    @Test
    fun firstLaunchAgreeStoresConsentAndDeviceFlagsThenOpensLogin() {
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        // The consent step copies these device values into preferences: the id as cid and the ADB
        // flag as is_usb_debug.
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        @Suppress("DEPRECATION") Settings.Secure.putInt(resolver, Settings.Secure.ADB_ENABLED, 1)
        val activity = launch()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        clickInDialog(R.id.tvStart)
        assertEquals("true", SharedPreferencesManager.loadString("FIRSTStart", ""))
        assertEquals("a1b2c3", SharedPreferencesManager.loadString("cid", ""))
        assertEquals("1.0.0", SharedPreferencesManager.loadString("system_version", ""))
        assertEquals("0", SharedPreferencesManager.loadString("is_root_num", ""))
        assertEquals("1", SharedPreferencesManager.loadString("is_usb_debug", ""))
        assertEquals(LoginActivity::class.java.name, started(activity))
    }

    @Test
    fun agreeWithStoredTokenOpensMain() {
        // With a stored token, agreeing opens the main screen instead of login, and no backend is
        // consulted.
        SharedPreferencesManager.putString("TOKEN", "t1")
        val activity = launch()
        clickInDialog(R.id.tvStart)
        assertEquals(MainActivity::class.java.name, started(activity))
    }

    @Test
    fun disagreeLeavesTheApp() {
        val activity = launch()
        clickInDialog(R.id.tvCancel)
        // Declining finishes the screen without storing consent or starting anything.
        assertTrue(activity.isFinishing)
        assertEquals("", SharedPreferencesManager.loadString("FIRSTStart", "x"))
        assertNull(started(activity))
    }

    @Test
    fun agreementLinksOpenAboutWithTheirTitleAndAddress() {
        val activity = launch()
        clickInDialog(R.id.tvServiceAgreement)
        val service = shadowOf(activity).nextStartedActivity
        clickInDialog(R.id.tvPrivacyPolicy)
        val privacy = shadowOf(activity).nextStartedActivity
        assertEquals("隐私协议", privacy.getStringExtra("name"))
        assertEquals("http://api.host.example//agreement/privacy.html", privacy.getStringExtra("url"))
        // The service link's intent is kept and built into AboutActivity, which shows the name as
        // its title and loads the url in its WebView.
        val about = Robolectric.buildActivity(AboutActivity::class.java, service).setup().get()
        assertEquals("用户协议", about.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("http://api.host.example//agreement/service.html",
            shadowOf(about.findViewById<WebView>(R.id.wvDetail)).lastLoadedUrl)
        // The consent dialog stays up after a link has been opened.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun laterLaunchShowsTheSplashAdThenRoutes() {
        SharedPreferencesManager.putString("FIRSTStart", "true")
        val activity = launch()
        // On a later launch the splash container holds a view before any routing has happened.
        assertTrue(activity.findViewById<ViewGroup>(R.id.mSplashContainer).childCount > 0)
        assertNull(started(activity))
        // Six seconds of looper time let the splash finish; with no token it routes to login, and
        // no consent dialog is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals(LoginActivity::class.java.name, started(activity))
        assertEquals(0, ShadowDialog.getShownDialogs().size)
    }
}
