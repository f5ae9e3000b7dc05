/*
 * Base activity that fixes a startup order for subclasses: the layout id from initView is set, the
 * activity is registered in ActivityStackManager, and then bindEvent and initData run. Setting the
 * layout also styles the status bar. The class offers lazily built loading dialogs, navigation
 * with slide animations, a refresh-layout preset and an RxPermissions factory, and onDestroy drops
 * everything still posted to uiHandler.
 */
package com.calderix.svideo.base

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.aaron.baselib.safeDismiss
import com.aaron.baselib.safeShow
import com.aaron.baselib.safe.EasyActivityResult
import com.calderix.svideo.R
import com.calderix.svideo.manager.ActivityStackManager
import com.jaeger.library.StatusBarUtil
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout
import com.tbruyelle.rxpermissions2.RxPermissions

abstract class BaseAppActivity : AppCompatActivity() {
    lateinit var mContext: Activity
        protected set
    /**
     * Uses the looper of the thread that constructs the activity; onDestroy removes all of its
     * pending callbacks and messages.
     */
    var uiHandler = Handler()
        protected set

    /**
     * Built on first use rather than in onCreate; calling cancelLoadingProgress also forces
     * construction, because it reads isShowing.
     */
    private val progressDialog by lazy {
        LoadingDialog(this).also {
            it.setTitle("加载中...")
        }
    }

    private val progressDialogNull by lazy {
        LoadingNullDialog(this).also {
            it.setTitle("")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // mContext must be set before setContentView, because the overridden setContentView
        // reaches StatusBarUtil through mContext and an unset lateinit would throw.
        mContext = this
        setContentView(initView())
        ActivityStackManager.getInstances().add(mContext)
        bindEvent(savedInstanceState)
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityStackManager.getInstances().remove(this)
        uiHandler.removeCallbacksAndMessages(null)
    }

    abstract fun initView(): Int

    abstract fun bindEvent(savedInstanceState: Bundle?)

    abstract fun initData()

    /**
     * Each layout set this way reapplies initStatusBar and then dark status text, so a subclass
     * that overrides initStatusBar still ends with dark text unless it calls statusText
     * afterwards.
     */
    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        initStatusBar()
        statusText(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        EasyActivityResult.dispatch(this, requestCode, resultCode, data)
    }

    fun statusBarColor(color: Int) {
        statusBarColorForSwipeBack(color, 0)
    }

    fun statusBarColorForSwipeBack(color: Int, alpha: Int) {
        StatusBarUtil.setColorForSwipeBack(mContext, ContextCompat.getColor(mContext, color), alpha)
    }

    fun statusBarColorForImageView() {
        statusBarTranslucentForImageView(0)
    }

    private fun statusBarTranslucentForImageView(alpha: Int) {
        StatusBarUtil.setTranslucentForImageViewInFragment(mContext, alpha, null)
    }


    fun statusText(dark: Boolean) {
        //android 6.0设置状态栏字体颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val bits: Int
            if (dark) {
                bits = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                bits = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            }
            // The assignment replaces every other system UI flag: dark=true gives
            // LIGHT_STATUS_BAR|LAYOUT_FULLSCREEN, dark=false gives
            // LAYOUT_STABLE|LAYOUT_FULLSCREEN, and below API 23 nothing changes.
            window.decorView.systemUiVisibility = bits or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    }

    /**
     * Subclasses may override this; the default passes alpha 0 to StatusBarUtil's image-view
     * translucency mode.
     */
    open fun initStatusBar() {
        statusBarColorForImageView()
    }

    fun showLoadingProgress(text: String) {
        // Any visible loading dialog is dismissed first, so repeated calls leave one dialog
        // showing the latest text; the null-titled dialog is separate and is not touched.
        cancelLoadingProgress()
        progressDialog.setTitle(text)
        progressDialog.safeShow()
    }

    /**
     * Unlike showLoadingProgress, this does not dismiss first, and only cancelLoadingNullProgress
     * closes it.
     */
    fun showLoadingNullProgress(text: String) {
        progressDialogNull.setTitle(text)
        progressDialogNull.safeShow()
    }

    fun updateLoadMsg(message: String) {
        if(progressDialog!=null){
            progressDialog.setTitle(message)
        }
    }

    fun updateLoadNullMsg(message: String) {
        if(progressDialogNull!=null){
            progressDialogNull.setTitle(message)
        }
    }

    fun cancelLoadingProgress() {
        if (progressDialog.isShowing) {
            progressDialog.safeDismiss()
        }
    }

    fun cancelLoadingNullProgress() {
        if (progressDialogNull.isShowing) {
            progressDialogNull.safeDismiss()
        }

    }

    //打开activity
    @JvmOverloads
    open fun openActivity(targetActivityClass: Class<*>, bundle: Bundle? = null) {
        val intent = Intent(mContext, targetActivityClass)
        if (null != bundle)
            intent.putExtras(bundle)
        startActivity(intent)
        // The new screen slides in from the right while this one leaves to the left; finish plays
        // the reverse pair.
        mContext.overridePendingTransition(R.anim.move_right_in_activity,
                R.anim.move_left_out_activity)
    }

    @JvmOverloads
    open fun openActivity(targetActivityClass: Class<*>, bundle: Bundle? = null, requestCode: Int) {
        val intent = Intent(mContext, targetActivityClass)
        if (null != bundle)
            intent.putExtras(bundle)
        // The result comes back through onActivityResult, which also forwards it to
        // EasyActivityResult.
        startActivityForResult(intent, requestCode)
        mContext.overridePendingTransition(R.anim.move_right_in_activity,
                R.anim.move_left_out_activity)
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity)
    }

    /**
     * The header, maximum header and overscroll heights are all 100; loadMore both enables loading
     * more and makes it trigger automatically.
     */
    fun refreshStyle(refreshLayout: TwinklingRefreshLayout, context: Activity, refresh: Boolean, loadMore: Boolean) {
        val headerView = ProgressLayout(context)
        refreshLayout.setHeaderView(headerView)
        refreshLayout.setFloatRefresh(true)
        refreshLayout.setOverScrollRefreshShow(false)
        refreshLayout.setHeaderHeight(100f)
        refreshLayout.setMaxHeadHeight(100f)
        refreshLayout.setOverScrollHeight(100f)
        refreshLayout.setEnableLoadmore(loadMore)
        refreshLayout.setEnableRefresh(refresh)
        refreshLayout.setAutoLoadMore(loadMore)
        headerView.setColorSchemeResources(R.color.colorHome)
    }

    /**
     * Returns a new RxPermissions bound to this activity on every call, with its logging turned
     * off.
     */
    fun getRxPermissions(): RxPermissions {
        val rxPermissions = RxPermissions(this)
        // 设置RxPermissions是否为Debug模式
        rxPermissions.setLogging(false)
        return rxPermissions
    }
}
