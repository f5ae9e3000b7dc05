/*
 * Runs an APK download on a background ApkDownloadThread while a non-cancelable dialog shows its
 * progress. On success it installs the file, and on failure it shows a toast; the dialog closes in
 * both cases. Progress callbacks from the thread are posted through handler to update the bar. The
 * cancel button stops the thread and notifies DialogEvent.
 */
package com.calderix.svideo.dialog

import android.content.Context
import android.os.Handler
import android.view.View
import android.widget.TextView
import com.aaron.baselib.tools.EasyLog
import com.aaron.baselib.tools.EasyToast
import com.aaron.baselib.view.FlikerProgressBar
import com.calderix.svideo.R
import com.calderix.svideo.base.BasicDialog
import com.calderix.svideo.download.ApkDownloadThread
import com.calderix.svideo.manager.AppManager

class ApkDownloadDialog(mContext: Context) : BasicDialog(mContext) {

    private var dialogEvent: DialogEvent? = null

    override fun getView(): Int {
        return R.layout.apk_download_view
    }

    override fun reader(context: Context, view: View) {
        setCancelable(false)
        downloadBar = view.findViewById(R.id.downloadBar)
        btnCancel = view.findViewById(R.id.btnCancel)
        // Cancel flags the current thread through cancelUpdate and interrupts it, so a download
        // started by start stops before the dialog closes.
        btnCancel?.setOnClickListener {
            dialogEvent?.onCancel()
            mApkDownloadThread.cancelUpdate(true)
            mApkDownloadThread.interrupt()
            dismiss()
        }
    }

    internal var downloadBar: FlikerProgressBar? = null
    /**
     * Built on the thread that creates the dialog, this handler carries progress from the download
     * thread back to that thread's looper.
     */
    internal var handler = Handler()
    private var btnCancel: TextView? = null
    private var mApkDownloadThread = ApkDownloadThread()
    fun showProgress(process: Float) {
        if (isShowing) {
            downloadBar?.setProgress(process)
        }

    }

    fun start(url: String, name: String) {
        if (!isShowing) {
            btnCancel?.setVisibility(View.VISIBLE)
            // A thread runs once, so each download gets a new one.
            mApkDownloadThread = ApkDownloadThread()
            mApkDownloadThread.setUrl(url, name)
                .setListener(object : ApkDownloadThread.DownloadListener {
                    override fun onProgress(progress: Float) {
                        handler.post {
                            downloadBar?.setProgress(progress)
                        }
                    }

                    override fun onSuccess() {
                        EasyToast.DEFAULT.show("下载成功")
                        // The file name is name plus ".apk", so callers pass name to start without
                        // an extension.
                        AppManager.getInstances().installApk(name + ".apk")
                        dismiss()
                    }

                    override fun onError(message: String) {
                        EasyToast.DEFAULT.show("下载失败")
                        dismiss()
                        EasyLog.DEFAULT.e(message)
                    }
                }).start()
            show()
        }

    }

    interface DialogEvent {
        fun onCancel()
    }

}
