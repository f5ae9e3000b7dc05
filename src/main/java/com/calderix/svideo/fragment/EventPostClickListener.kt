package com.calderix.svideo.fragment

import android.view.View
import com.calderix.svideo.base.EventBean
import org.greenrobot.eventbus.EventBus

internal object EventPostClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        // Posts event 90001 with empty text to the default EventBus, where every registered
        // subscriber receives it.
        EventBus.getDefault().post(EventBean(90001,""))
    }
}
