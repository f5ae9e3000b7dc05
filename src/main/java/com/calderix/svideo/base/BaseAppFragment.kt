/*
 * Inflates the subclass's layout, then runs bindEvent() before initData() once the view exists, so
 * listeners are in place before data arrives. The host activity is cast and kept in mContext on
 * attach. The loading and refresh helpers forward to that host, so it must be a BaseAppActivity.
 * Both openActivity forms copy the bundle's extras and play the same slide animation. The
 * request-code form delivers its result to this fragment's onActivityResult.
 */
package com.calderix.svideo.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.calderix.svideo.R
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout

/**
 * Base of the app's fragments: the layout of initView(), then bindEvent() and initData() once the
 * view exists. Loading dialogs and the refresh style are the host activity's.
 */
abstract class BaseAppFragment : Fragment() {
    lateinit var mContext: Activity
        protected set

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host is not an Activity.
        mContext = context as Activity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(initView(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindEvent()
        initData()
    }

    abstract fun initView(): Int

    abstract fun bindEvent()

    abstract fun initData()

    @JvmOverloads
    open fun openActivity(targetActivityClass: Class<*>, bundle: Bundle? = null) {
        val intent = Intent(mContext, targetActivityClass)
        if (null != bundle)
            intent.putExtras(bundle)
        startActivity(intent)
        mContext.overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity)
    }

    fun openActivity(targetActivityClass: Class<*>, bundle: Bundle?, requestCode: Int) {
        val intent = Intent(mContext, targetActivityClass)
        if (null != bundle)
            intent.putExtras(bundle)
        startActivityForResult(intent, requestCode)
        mContext.overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity)
    }

    fun refreshStyle(refreshLayout: TwinklingRefreshLayout, context: Activity, refresh: Boolean, loadMore: Boolean) {
        (mContext as BaseAppActivity).refreshStyle(refreshLayout, context, refresh, loadMore)
    }

    fun showLoadingProgress(text: String) {
        (mContext as BaseAppActivity).showLoadingProgress(text)
    }

    fun cancelLoadingProgress() {
        (mContext as BaseAppActivity).cancelLoadingProgress()
    }
}
