/*
 * Background service that downloads an APK to the app's external Downloads folder on a worker
 * thread, then returns to the main thread to launch the system installer or report failure. Each
 * start runs its own download and then stops itself with that start's id. The "url" and "appName"
 * extras must be present in the starting intent.
 */
package com.evsalio.lequan.util;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.evsalio.lequan.view.MyToast;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新服务：下载传入的安装包地址(url)，保存为appName.apk，完成后打开系统安装界面
 */
public class UpdateService extends Service {

    /**
     * Bound to the main looper, so install and the toasts run on the UI thread even though
     * download runs on a worker.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String url = intent.getStringExtra("url");
        // With a null appName extra, the file is named "null.apk".
        final File apkFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), intent.getStringExtra("appName") + ".apk");
        MyToast.showMessage(this, "正在下载新版本");
        // Network I/O cannot run on the main thread, so download runs on a plain thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean done = download(url, apkFile);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (done) {
                            install(apkFile);
                        } else {
                            MyToast.showMessage(UpdateService.this, "下载失败");
                        }
                        // stopSelf(startId) stops only if no later start has arrived, so
                        // overlapping downloads do not cut each other off.
                        stopSelf(startId);
                    }
                });
            }
        }).start();
        // If the process is killed, the service is not restarted and a partial download is not
        // resumed.
        return START_NOT_STICKY;
    }

    /**
     * 下载文件
     * @return 是否下载成功
     */
    private boolean download(String url, File file) {
        try {
            // openConnection follows same-protocol redirects by default; any final status other
            // than 200 counts as failure.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // 10 s to connect and 30 s for each stalled read; a timeout throws and lands in the
            // catch, which returns false.
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(30 * 1000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return false;
            }
            // The Downloads subdirectory may not exist yet on first use.
            file.getParentFile().mkdirs();
            InputStream in = null;
            OutputStream out = null;
            // Any existing file is overwritten, because FileOutputStream truncates it.
            try {
                in = connection.getInputStream();
                out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                // These closes sit inside the try so that a failing flush on close counts as a
                // failed download; the finally block then closes again quietly.
                out.close();
                in.close();
            } finally {
                closeQuietly(out);
                closeQuietly(in);
                // Disconnect runs on every path once the response was 200, including failures.
                connection.disconnect();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Used only for cleanup: errors on a second close are ignored so they do not mask the first
     * exception.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * 打开系统安装界面
     */
    private void install(File apkFile) {
        // The authority is the package name, so a FileProvider must be declared with that
        // authority and a path covering the Downloads folder, or this throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, getPackageName(), apkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is required to start an activity from a Service, and the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }
}
