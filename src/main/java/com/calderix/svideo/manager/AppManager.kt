/*
 * Holds one process-wide pool for background work and starts the system installer for a downloaded
 * APK.
 */
package com.calderix.svideo.manager

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.core.content.FileProvider
import com.aaron.baselib.utils.Utils
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * App-wide work off the main thread.
 */
class AppManager private constructor() {
    /**
     * A cached pool starts a new thread for a task when none is idle and reuses idle ones; nothing
     * here shuts it down, so it lives as long as the process.
     */
    private val cachedThreadPool: ExecutorService = Executors.newCachedThreadPool()

    fun applyCachedThreadPool(runnable: Runnable) {
        cachedThreadPool.execute(runnable)
    }

    /**
     * Hands an APK that download.ApkDownloadThread saved under <external storage>/download/ to the
     * system's package installer (through the manifest's FileProvider from Android 7 on).
     */
    fun installApk(fileName: String) {
        val context = Utils.getContext()
        val file = File(Environment.getExternalStorageDirectory().toString() + "/download/", fileName)
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        } else {
            Uri.fromFile(file)
        }
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        // NEW_TASK is required when the context is not an activity; the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(intent)
    }

    companion object {
        private val instances = AppManager()

        @JvmStatic
        fun getInstances(): AppManager = instances
    }
}
