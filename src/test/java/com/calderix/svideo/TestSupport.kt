/*
 * Shared helpers for the Robolectric tests: they start a local HTTP backend and point the app's
 * base URL at it, seed a login into shared preferences, and drive screens by clicking views and
 * pumping the main looper until a condition holds. Requests finish on worker threads, so every
 * check that depends on the backend goes through waitUntil, which idles the main looper between
 * polls. The list helpers force a measure and layout pass because Robolectric draws no frames, and
 * a RecyclerView has no row views until it is laid out. The picture helpers write small PNGs and
 * hand them to the picture selector's result path as gallery items.
 */
package com.calderix.svideo

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.aaron.baselib.manager.SharedPreferencesManager
import com.flyco.tablayout.CommonTabLayout
import com.luck.picture.lib.PictureBaseActivity
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.entity.LocalMedia
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Starts the stand-in backend on a loopback port and points the app's client at it. */
fun startBackend(): Backend {
    // Port 0 lets the server take whatever free port the system gives, so repeated runs do not
    // collide; baseUrl() then reports the port actually bound.
    val backend = Backend.start(0)
    // The property has to be set before the app's client is used, which is why each test's setUp
    // calls this before building any activity.
    System.setProperty("baselib.baseUrl", backend.baseUrl())
    return backend
}

/** Runs the main looper until [done] holds, letting requests finish on their worker threads. */
fun waitUntil(timeoutMs: Long = 10000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // Idling comes before the check so that main-thread work posted by finished requests has
        // already run when done() looks.
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        // done() is tried once more after the deadline before this throws "timed out"; with the
        // default 10000 ms and 5 ms sleeps that is roughly two thousand polls.
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(5)
    }
}

/** Logs the app in as a seed user, as a login would. */
fun logIn(backend: Backend, userId: String) {
    // The token is issued by the backend for the given seed user, so the backend accepts later
    // requests as that user; the same id is stored under openId.
    SharedPreferencesManager.putString("TOKEN", backend.issueToken(userId))
    SharedPreferencesManager.putString("openId", userId)
}

/** Taps the main screen's tab and returns its fragment's view. */
fun tab(main: ActivityController<MainActivity>, index: Int, tag: String): View {
    val tabs = main.get().findViewById<CommonTabLayout>(R.id.mTabLayout)
    (tabs.getChildAt(0) as ViewGroup).getChildAt(index).performClick()
    // The fragment's view appears only after its transaction runs on a later main-looper turn, so
    // the helper waits for it by tag.
    waitUntil { main.get().supportFragmentManager.findFragmentByTag(tag)?.view != null }
    return main.get().supportFragmentManager.findFragmentByTag(tag)!!.requireView()
}

/** The number of rows a list shows once laid out, as the next frame would lay it out. */
fun shownRows(list: RecyclerView): Int {
    // Fixed 1080 by 4000 pixel bounds stand in for a screen; childCount then counts only rows that
    // fit, so a long list reports fewer than its itemCount.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 4000)
    return list.childCount
}

/** How many times the adapter of a list has told it its data changed, counted from this call. */
fun changesOf(list: RecyclerView): () -> Int {
    // The counter lives in the closure and the returned lambda reads it live; only onChanged is
    // counted, so range notifications such as inserts or removals do not raise it.
    var n = 0
    list.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() { n++ }
    })
    return { n }
}

/** The row shown at a position of a list, laid out first. */
fun row(list: RecyclerView, position: Int): View {
    // A view holder exists only for a position that has been laid out, so a position beyond the
    // 4000-pixel height fails the !! below.
    shownRows(list)
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}

/** Writes an 8x8 PNG of one colour, a picture for the gallery to hold. */
fun png(file: File, color: Int): File {
    file.outputStream().use {
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it)
    }
    return file
}

/** Width, height and colour of a stored PNG: [8, 8, colour] for what [png] wrote. */
fun pngOf(bytes: ByteArray?): List<Int> = javax.imageio.ImageIO.read(bytes!!.inputStream()).let { listOf(it.width, it.height, it.getRGB(3, 3)) }

/**
 * Picks [files] as on a phone: [click] starts the selector, built here from the started intent; its own result
 * path gets the gallery's plain content:// items, backed by the files' bytes, and the library calls the app.
 */
fun pick(activity: Activity, vararg files: File, click: () -> Unit) {
    Thread.sleep(850) // the selector ignores an open within 800 ms of the last one
    click()
    shadowOf(Looper.getMainLooper()).idle()
    // nextStartedActivity removes the intent it returns, so each pick consumes exactly the
    // selector launch its click produced.
    val started = shadowOf(activity).nextStartedActivity
    check(started.component?.className == PictureSelectorActivity::class.java.name) { "no selector: $started" }
    // Building the selector from the started intent keeps the options the app passed to it.
    val selector = Robolectric.buildActivity(PictureSelectorActivity::class.java, started).setup().get()
    val items = files.map {
        val video = it.name.endsWith(".mp4")
        // nanoTime keeps each URI unique, and its last segment doubles as the numeric media id
        // below; a name ending in .mp4 is filed as video/mp4 and any other name as image/png.
        val uri = Uri.parse("content://media/external/${if (video) "video" else "images"}/media/${System.nanoTime()}")
        shadowOf(selector.contentResolver).registerInputStream(uri, it.readBytes().inputStream())
        LocalMedia().apply { id = uri.lastPathSegment!!.toLong(); path = "$uri"; mimeType = if (video) "video/mp4" else "image/png"; width = 8; height = 8 }
    }
    // onResult is not public, so it is reached by reflection; calling it delivers the items as a
    // confirmed selection, after which the library calls back into the app.
    PictureBaseActivity::class.java.getDeclaredMethod("onResult", List::class.java).apply { isAccessible = true }.invoke(selector, items)
}
