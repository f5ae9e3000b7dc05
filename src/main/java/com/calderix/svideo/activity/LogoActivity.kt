/*
 * Launch screen that, after a 10 ms post, either shows the service agreement dialog or initialises
 * the ad SDK and loads a full-screen splash ad. Every exit then routes by one rule: an empty
 * stored "TOKEN" opens LoginActivity, any other value opens MainActivity. This rule is applied
 * when the dialog is accepted, when the ad or its card closes, and when loading or rendering
 * fails. Both branches also store "cid" (only if absent) and the device flags in
 * SharedPreferencesManager. mTTAdNative is created in bindEvent and must exist before loadSplashAd
 * runs, because that method dereferences it with !!.
 */
package com.calderix.svideo.activity

import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.util.DisplayMetrics
import android.widget.FrameLayout
import com.aaron.baselib.manager.SharedPreferencesManager
import com.aaron.baselib.utils.AppUtils
import com.aaron.baselib.utils.Utils
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.CSJAdError
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTAdNative
import com.calderix.svideo.MainActivity
import com.calderix.svideo.R
import com.calderix.svideo.ad.SplashCardManager
import com.calderix.svideo.ad.SplashClickEyeManager
import com.calderix.svideo.ad.TTAdManagerHolder
import com.calderix.svideo.ad.UIUtils
import com.calderix.svideo.base.BaseAppActivity
import com.calderix.svideo.dialog.ServiceAgreementDialog
import com.calderix.svideo.manager.ActivityStackManager

class LogoActivity : BaseAppActivity() {
    private var mServiceAgreementDialog: ServiceAgreementDialog? = null
    private var mTTAdNative: TTAdNative? = null
    /**
     * Null until onSplashRenderSuccess stores the rendered ad; the show call, the close listener
     * and the card manager all work through this field.
     */
    var mSplashAd: CSJSplashAd? = null

    override fun initView(): Int {
        return R.layout.activity_logo
    }
    override fun initData() {
    }

    override fun bindEvent(savedInstanceState: Bundle?) {
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this)
        // The branch runs on uiHandler 10 ms later, after bindEvent has returned, not inline.
        uiHandler.postDelayed({
            // When checkLogin() returns true, SDK init and routing wait until the user accepts the
            // dialog, and no splash ad is loaded on that path.
            if(SharedPreferencesManager.checkLogin()){
                showServiceAgreementDialog()
            }else{
                //初始化SDK
                TTAdManagerHolder.init(mContext)
                loadSplashAd()
                // "cid" is written only while empty, so the first stored Android ID is kept on
                // later launches.
                if(TextUtils.isEmpty(SharedPreferencesManager.loadString("cid",""))){
                    SharedPreferencesManager.putString("cid", Utils.getAndroidID(mContext))
                }
                saveDeviceFlags()
            }
        },10)
    }


    /**
     * Overwrites three strings on every call. "system_version" is fixed, and "is_root_num" and
     * "is_usb_debug" are each "1" or "0".
     */
    fun saveDeviceFlags(){
        SharedPreferencesManager.putString("system_version","1.0.0")

        if(AppUtils.isRoot()){
            SharedPreferencesManager.putString("is_root_num","1")
        }else{
            SharedPreferencesManager.putString("is_root_num","0")
        }

        // The setting is read with default 0, so a missing value counts as off and any positive
        // value stores "1".
        if (Settings.Secure.getInt(contentResolver, Settings.Secure.ADB_ENABLED, 0) > 0) {
            SharedPreferencesManager.putString("is_usb_debug","1")
        }else{
            SharedPreferencesManager.putString("is_usb_debug","0")
        }

    }


    /** 用户协议 */
    fun showServiceAgreementDialog() {
        // The dialog is created lazily and reused if this method is called again.
        if (mServiceAgreementDialog == null) mServiceAgreementDialog =
            ServiceAgreementDialog(mContext)
        mServiceAgreementDialog?.showView(object : ServiceAgreementDialog.DialogEvent {
            override fun onCancel() {
                // Cancel clears "FIRSTStart" to an empty string and finishes this activity without
                // initialising the SDK or routing anywhere.
                SharedPreferencesManager.putString("FIRSTStart", "")
                ActivityStackManager.getInstances().finish(this@LogoActivity)
            }

            // Repeats the cid and device-flag steps of the other branch, marks "FIRSTStart" as
            // "true", initialises the SDK, then routes by TOKEN directly without a splash ad.
            override fun onStart() {
                if(TextUtils.isEmpty(SharedPreferencesManager.loadString("cid",""))){
                    SharedPreferencesManager.putString("cid", Utils.getAndroidID(mContext))
                }
                saveDeviceFlags()
                SharedPreferencesManager.putString("FIRSTStart", "true")
                //初始化SDK
                TTAdManagerHolder.init(mContext)
                if(SharedPreferencesManager.loadString("TOKEN", "") == ""){
                    openActivity(LoginActivity::class.java)
                }else{
                    openActivity(MainActivity::class.java)
                }
            }

            override fun onServiceAgreement() {
                // Both link handlers pass AboutActivity a title under "name" and a page address
                // under "url".
                var bundle = Bundle()
                bundle.putString("name", "用户协议")
                bundle.putString("url", "http://api.host.example//agreement/service.html")
                openActivity(AboutActivity::class.java, bundle)
            }

            override fun onPrivacyPolicy() {
                var bundle = Bundle()
                bundle.putString("name", "隐私协议")
                bundle.putString("url", "http://api.host.example//agreement/privacy.html")
                openActivity(AboutActivity::class.java, bundle)
            }

        })

    }


    private fun loadSplashAd() {
        // 关闭开屏点睛效果
        SplashClickEyeManager.getInstance().setSupportSplashClickEye(false);
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getRealMetrics(metrics)
        //这里为了兼容全面屏的手机，将宽高传入SDK
        val slotWidth = UIUtils.getScreenWidthDp(this)
        val slotWidthPx = UIUtils.getScreenWidthInPx(this)
        val slotHeightPx = UIUtils.getScreenHeight(this)
        // Height is measured in px and converted to dp. For example, 2400 px on a density-3.0
        // screen is passed as about 800 dp.
        val slotHeight = UIUtils.px2dip(this, slotHeightPx.toFloat())
        val adSlot = AdSlot.Builder()
            .setCodeId("YOUR_SPLASH_CODE_ID")
            .setExpressViewAcceptedSize(slotWidth.toFloat(), slotHeight.toFloat())
            .setImageAcceptedSize(slotWidthPx, slotHeightPx)
            .build()
        // The trailing 3000 is the SDK's load timeout in milliseconds.
        mTTAdNative!!.loadSplashAd(adSlot, object : TTAdNative.CSJSplashAdListener {
            override fun onSplashRenderSuccess(ad: CSJSplashAd) {
                mSplashAd = ad
                // The close listener is attached before showSplashView, so a close that follows
                // showing is caught.
                mSplashAd!!.setSplashAdListener(object : CSJSplashAd.SplashAdListener {
                    // closeType is ignored: every kind of close takes the same TOKEN routing.
                    override fun onSplashAdClose(ad: CSJSplashAd, closeType: Int) {
                        if (SharedPreferencesManager.loadString("TOKEN", "") == "") {
                            openActivity(LoginActivity::class.java)
                        } else {
                            openActivity(MainActivity::class.java)
                        }
                    }

                    override fun onSplashAdShow(ad: CSJSplashAd) {

                    }

                    override fun onSplashAdClick(ad: CSJSplashAd) {
                    }
                })
                mSplashAd?.showSplashView(findViewById<FrameLayout>(R.id.mSplashContainer))
                // The card manager gets the same ad and its splash view, and its onClose repeats
                // the TOKEN routing.
                SplashCardManager.getInstance()
                    .init(this@LogoActivity, mSplashAd, mSplashAd!!.splashView, object : SplashCardManager.Callback {
                        override fun onStart() {
                        }

                        override fun onClose() {
                            if (SharedPreferencesManager.loadString("TOKEN", "") == "") {
                                openActivity(LoginActivity::class.java)
                            } else {
                                openActivity(MainActivity::class.java)
                            }
                        }

                    })

            }

            // A render failure routes on at once, so the screen does not wait on an ad that cannot
            // show.
            override fun onSplashRenderFail(ad: CSJSplashAd, csjAdError: CSJAdError) {
                if (SharedPreferencesManager.loadString("TOKEN", "") == "") {
                    openActivity(LoginActivity::class.java)
                } else {
                    openActivity(MainActivity::class.java)
                }
            }

            // A load failure, including the 3000 ms timeout, also routes on at once.
            override fun onSplashLoadFail(error: CSJAdError) {
                if (SharedPreferencesManager.loadString("TOKEN", "") == "") {
                    openActivity(LoginActivity::class.java)
                } else {
                    openActivity(MainActivity::class.java)
                }
            }

            // Nothing happens here; showing is driven by onSplashRenderSuccess.
            override fun onSplashLoadSuccess() {
            }

        }, 3000)
    }

}
