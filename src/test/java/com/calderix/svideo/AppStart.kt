/*
 * Runs the app's launcher screen inside Robolectric and reports what a user would see on it, a
 * dialog open on top included, as text lines and as a picture.
 */
package com.calderix.svideo

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * The app's start, with Robolectric as the host (not a test: run it with `mvn -q test -Dtest=AppStart`).
 * Starts the stand-in backend, launches the manifest's launcher activity through APP as a phone
 * would, prints the visible texts of the screen it reaches and saves a PNG of it as target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val backend = startBackend()
        println("Backend: " + backend.baseUrl())
        val app = RuntimeEnvironment.getApplication()
        // Fails at once with a NullPointerException if the manifest has no launcher activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(launch.component!!.className) as Class<Activity>
        // setup() takes the activity through create, start and resume and makes it visible.
        val activity = Robolectric.buildActivity(cls, launch).setup().get()
        // Runs main-thread work due within the next second, so delayed posts land before the
        // screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Only a dialog that is still showing counts; one already dismissed is ignored.
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        println("Screen: " + activity.javaClass.simpleName + (if (dialog != null) " with " + dialog.javaClass.simpleName else ""))
        val screen = activity.window.decorView
        val texts = ArrayList<String>()
        collectTexts(screen, texts)
        dialog?.window?.decorView?.let { collectTexts(it, texts) }
        texts.forEach { println("  " + it) }

        // The picture is the size of the screen's decor view; a view of zero width or height would
        // make createBitmap throw.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        screen.draw(canvas)
        dialog?.window?.decorView?.let {
            // The dialog is measured at most 90% of the screen wide (972 of 1080) and no taller
            // than the screen, then laid out at that size.
            it.measure(View.MeasureSpec.makeMeasureSpec(screen.width * 9 / 10, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(screen.height, View.MeasureSpec.AT_MOST))
            it.layout(0, 0, it.measuredWidth, it.measuredHeight)
            // A translucent black wash is drawn over the screen before the dialog, so it dims only
            // what lies beneath.
            canvas.drawColor(Color.argb(0x99, 0, 0, 0))
            // Centres the dialog: one 972 wide on a 1080 screen starts at x 54.
            canvas.translate((screen.width - it.width) / 2f, (screen.height - it.height) / 2f)
            it.draw(canvas)
        }
        val file = File("target/screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: " + file.absolutePath)
        backend.stop()
    }

    private fun collectTexts(view: View, texts: MutableList<String>) {
        // isShown is also false when an ancestor is hidden, so a hidden branch is skipped whole;
        // empty texts are left out.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotEmpty()) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), texts)
    }
}
