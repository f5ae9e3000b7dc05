/*
 * Shows a web page whose title and URL both come from the launching intent's "name" and "url"
 * extras. The page loads into a WebView with DOM storage, file access and an app cache under the
 * app's cache directory. The return icon closes the screen through ActivityStackManager.
 */
package com.calderix.svideo.activity

import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.calderix.svideo.R
import com.calderix.svideo.base.BaseAppActivity
import com.calderix.svideo.manager.ActivityStackManager

// About us
class AboutActivity : BaseAppActivity() {
    override fun bindEvent(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.ivReturn).setOnClickListener {
            ActivityStackManager.instances.finish()
        }
    }

    override fun initData() {
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.setText(intent.getStringExtra("name"))
        // The app cache limit is 8*1024*1024 = 8,388,608 bytes, and it is stored in the
        // application's cache directory.
        var webSettings: WebSettings = findViewById<WebView>(R.id.wvDetail).getSettings()
        webSettings.domStorageEnabled = true
        //缓存相关的API
        webSettings.setAppCacheMaxSize(8*1024*1024);
        webSettings.setAppCachePath(applicationContext.getCacheDir().getAbsolutePath());
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        // The WebView is looked up again here, so the settings above apply to the same view that
        // loads the URL.
        findViewById<WebView>(R.id.wvDetail).loadUrl(intent.getStringExtra("url"))
    }

    override fun initView(): Int {
        return R.layout.activity_about
    }

}
