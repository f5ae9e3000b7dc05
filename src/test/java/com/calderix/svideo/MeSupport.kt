package com.calderix.svideo

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.aaron.baselib.manager.SharedPreferencesManager
import com.flyco.tablayout.CommonTabLayout
import org.robolectric.android.controller.ActivityController

/** Helpers of the "me" area's tests. */
object MeSupport {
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

    /** The row shown at a position of a list, laid out first. */
    fun row(list: RecyclerView, position: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }
}
