/*
 * Downloads a URL on its own thread to name.apk in the download folder of external storage and
 * reports progress, success or error to a DownloadListener. Callers chain setUrl and setListener
 * before start(); run returns without any callback if either is missing. cancelUpdate is volatile
 * so another thread can set it, and the loop checks it after each 1 KB chunk. A cancelled download
 * ends without any listener callback.
 */
package com.calderix.svideo.download;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ApkDownloadThread extends Thread  {

    private String downloadUrl;
    private String name;
    private DownloadListener listener;

    private volatile boolean cancelUpdate = false;

    public ApkDownloadThread setUrl(String url, String name) {
        this.downloadUrl = url;
        this.name = name;
        return this;
    }

    public ApkDownloadThread setListener(DownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public void cancelUpdate(boolean flag){
        cancelUpdate = flag;
    }

    @Override
    public void run() {
        if(listener == null)return;
        if(downloadUrl == null)return;
        try {
            // 判断SD卡是否存在
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                URL url = new URL(downloadUrl);
                // 创建连接

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Asks for an uncompressed body, so the content length describes the same bytes
                // that the loop counts.
                conn.setRequestProperty("Accept-Encoding", "identity");
                conn.connect();


                // 获取文件大小

                int length = conn.getContentLength();
                // 创建输入流

                InputStream is = conn.getInputStream();


                String path = Environment.getExternalStorageDirectory().toString() + "/download/";
                File file = new File(path);
                // 判断文件目录是否存在

                if (!file.exists()) {
                    // mkdir creates only the last folder, so this step assumes external storage
                    // already exists.
                    file.mkdir();
                }
                File apkFile = new File(path, name+".apk");

                FileOutputStream fos = new FileOutputStream(apkFile);

                int count = 0;

                // 缓存
                byte buf[] = new byte[1024];


                // 写入到文件中

                do {
                    // Progress is a whole percentage: with 512000 of 1024000 bytes read it is
                    // (512000/1024000)*100 = 50.
                    int numRead = is.read(buf);
                    if (numRead > 0) count += numRead; // EOF (-1) is not a byte read
                    // 计算进度条位置

                    int progress = (int) (((float) count / length) * 100);
                    // 更新进度
                    listener.onProgress(progress);
                    // read returns -1 at the end of the stream, so onSuccess fires and the loop
                    // breaks before anything is written.
                    if (numRead <= 0) {
                        // 下载完成
                        listener.onSuccess();
                        break;
                    }

                    // 写入文件
                    fos.write(buf, 0, numRead);
                } while (!cancelUpdate);// 点击取消就停止下载.

                fos.close();
                is.close();
            } else {
                // When external storage is not mounted nothing is downloaded and only onError is
                // called.
                listener.onError("SD卡不存在");
            }

        } catch (MalformedURLException e) {


            e.printStackTrace();
            listener.onError(e.getMessage());
        } catch(IOException e){

            e.printStackTrace();
            listener.onError(e.getMessage());
        }

    }


    public interface DownloadListener {
        /**
         * Receives the int percentage from run widened to a float, in steps of whole percents.
         */
        void onProgress(float progress);

        void onSuccess();

        void onError(String error);
    }
}
