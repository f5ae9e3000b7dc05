/*
 * Every click posts a RefreshStartHome event with an empty payload on the default EventBus, so
 * every subscriber to that event reacts, not just one screen.
 */
package com.calderix.svideo.fragment

import android.view.View
import com.calderix.svideo.base.EventBean
import com.calderix.svideo.base.EventConstant
import org.greenrobot.eventbus.EventBus

/**
 * Holds no state, so one shared object can serve every view it is attached to.
 */
object GoHomeClickListener: View.OnClickListener{
    override fun onClick(v: View?) {
        EventBus.getDefault().post(EventBean(EventConstant.RefreshStartHome, ""))
    }
}
