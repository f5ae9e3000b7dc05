package com.calderix.svideo

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.aaron.baselib.manager.SharedPreferencesManager
import com.flyco.tablayout.CommonTabLayout
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

/** Starts the stand-in backend on a loopback port and points the app's client at it. */
fun startBackend(): Backend {
    val backend = Backend.start(0)
    System.setProperty("baselib.baseUrl", backend.baseUrl())
    return backend
}

/** Runs the main looper until [done] holds, letting requests finish on their worker threads. */
fun waitUntil(timeoutMs: Long = 10000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(5)
    }
}

/** Logs the app in as a seed user, as a login would. */
fun logIn(backend: Backend, userId: String) {
    SharedPreferencesManager.putString("TOKEN", backend.issueToken(userId))
    SharedPreferencesManager.putString("openId", userId)
}

/** Taps the main screen's tab and returns its fragment's view. */
fun tab(main: ActivityController<MainActivity>, index: Int, tag: String): View {
    val tabs = main.get().findViewById<CommonTabLayout>(R.id.mTabLayout)
    (tabs.getChildAt(0) as ViewGroup).getChildAt(index).performClick()
    waitUntil { main.get().supportFragmentManager.findFragmentByTag(tag)?.view != null }
    return main.get().supportFragmentManager.findFragmentByTag(tag)!!.requireView()
}

/** The number of rows a list shows once laid out, as the next frame would lay it out. */
fun shownRows(list: RecyclerView): Int {
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 4000)
    return list.childCount
}

/** How many times the adapter of a list has told it its data changed, counted from this call. */
fun changesOf(list: RecyclerView): () -> Int {
    var n = 0
    list.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() { n++ }
    })
    return { n }
}

/** The row shown at a position of a list, laid out first. */
fun row(list: RecyclerView, position: Int): View {
    shownRows(list)
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}
