// Stand-in for the in-house xmilesgame base utils module (com.xmilesgame.base.utils): a vendor module no registry serves.
package com.xmilesgame.base.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import unnamed.DownloadTaskEvent;

/**
 * Downloads an APK over HTTP on a background thread, then reports DownloadTaskEvent(2, taskId),
 * starts the installer, and reports DownloadTaskEvent(3, taskId) when that package is added.
 */
public class AppDownloadManager {
    private static final String TAG = "AppDownloadManager";
    private static AppDownloadManager instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<Integer> watchedTasks = new HashSet<>();

    private AppDownloadManager(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public static synchronized AppDownloadManager getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new AppDownloadManager(context);
        }
        return instance;
    }

    public void startDownload(final int taskId, final String packageName, String appName,
                              String title, final String url) {
        Log.i(TAG, "start download task " + taskId + " (" + title + "): " + url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file;
                try {
                    file = download(url, targetFile(taskId, packageName));
                } catch (Exception e) {
                    Log.w(TAG, "download failed, task " + taskId + ": " + e);
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onDownloaded(taskId, packageName, file);
                    }
                });
            }
        }, "AppDownload-" + taskId).start();
    }

    private File targetFile(int taskId, String packageName) {
        File dir = context.getExternalFilesDir("download");
        if (dir == null) dir = context.getFilesDir();
        if (!dir.exists()) dir.mkdirs();
        String name = TextUtils.isEmpty(packageName) ? String.valueOf(taskId) : packageName;
        return new File(dir, name + ".apk");
    }

    private static File download(String url, File target) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        conn.setInstanceFollowRedirects(true);
        try {
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            File part = new File(target.getPath() + ".part");
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            }
            if (target.exists()) target.delete();
            if (!part.renameTo(target)) {
                throw new IOException("cannot rename " + part + " to " + target);
            }
            return target;
        } finally {
            conn.disconnect();
        }
    }

    private void onDownloaded(int taskId, String packageName, File file) {
        Log.i(TAG, "downloaded task " + taskId + " to " + file);
        EventBus.getDefault().post(new DownloadTaskEvent(2, taskId));
        watchInstall(taskId, packageName);
        try {
            InstallUtils.instance.install(file.getAbsolutePath(), context);
        } catch (Exception e) {
            Log.w(TAG, "cannot start install, task " + taskId + ": " + e);
        }
    }

    private void watchInstall(final int taskId, final String packageName) {
        if (TextUtils.isEmpty(packageName) || !watchedTasks.add(taskId)) return;
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                Uri data = intent.getData();
                if (data == null || !packageName.equals(data.getSchemeSpecificPart())) return;
                context.unregisterReceiver(this);
                watchedTasks.remove(taskId);
                EventBus.getDefault().post(new DownloadTaskEvent(3, taskId));
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
}
