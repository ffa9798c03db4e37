/*
 * An IntentService that gets the update APK to the path named in the intent and hands it to
 * InstallUtils. If an MD5 stored under the URL matches the file already on disk, it reports
 * completion and installs at once. Otherwise it downloads with OkDownload, broadcasting the
 * fraction done with ACTION_DOWNLOAD_PROGRESS and reporting failures with ACTION_DOWNLOAD_PAUSE. A
 * completed download whose length equals the reported total has its MD5 saved under the URL, which
 * lets the next request skip the download. computeMd5 produces a Base64 string, and both paths
 * strip its newline before storing or comparing.
 */
package com.tordarel.pyp.appupdate;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tordarel.pyp.AppContext;
import com.tordarel.pyp.utils.PreferenceUtils;
import com.blankj.utilcode.util.CloseUtils;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;
import com.xmilesgame.base.utils.InstallUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

public class AppUpdateService extends IntentService {

    public AppUpdateService() {
        super("AppUpdateService");
    }

    public AppUpdateService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }
        String url = intent.getStringExtra(AppUpdateManager.EXTRA_DOWNLOAD_URL);
        String path = intent.getStringExtra(AppUpdateManager.EXTRA_FILE_PATH);

        File file = new File(path);
        // MD5 stored after a previous complete download of this URL
        String md5 = PreferenceUtils.instance.getString(url, "");
        // Downloads whenever no hash has been stored for this URL or the file is gone, since there
        // is nothing to verify against.
        if (TextUtils.isEmpty(md5) || !file.exists()) {
            startDownload(url, file);
            return;
        }
        // Base64.DEFAULT ends the string with a line break, and taskEnd strips it the same way
        // before storing. If hashing fails, the result is "", which never equals a stored hash, so
        // the file is downloaded again.
        String fileMd5 = computeMd5(file).replace("\n", "");
        if (TextUtils.equals(md5, fileMd5)) {
            Intent progressIntent = new Intent(AppUpdateManager.ACTION_DOWNLOAD_PROGRESS);
            // Sending 1.0 makes the dialog show its install button, the same state as after a
            // finished download.
            progressIntent.putExtra(AppUpdateManager.EXTRA_PROGRESS, 1.0f);
            sendBroadcast(progressIntent);
            InstallUtils.instance.install(path, AppContext.instance);
            stopSelf();
        } else {
            startDownload(url, file);
        }
    }


    private void startDownload(String url, File file) {
        // Progress callbacks arrive at most every 100 ms. Passing false for
        // pass-if-already-completed fits this point: the code only gets here when no hash matched
        // the existing file.
        DownloadTask.Builder builder = new DownloadTask.Builder(url, file)
                .setMinIntervalMillisCallbackProcess(100)
                .setPassIfAlreadyCompleted(false);
        DownloadTask task = builder.setAutoCallbackToUIThread(false).build();


        task.execute(new DownloadListener4WithSpeed() {

            // totalLength is set in infoReady and later used both to compute the progress fraction
            // and to check the finished file's length.
            private long totalLength;
            private long remainingLength;

            @Override
            public void taskStart(@NonNull DownloadTask task) {
            }

            @Override
            public void infoReady(@NonNull DownloadTask task, @NonNull BreakpointInfo info, boolean fromBreakpoint, @NonNull Listener4SpeedAssistExtend.Listener4SpeedModel model) {
                totalLength = info.getTotalLength();
                remainingLength = totalLength - info.getTotalOffset();
            }

            @Override
            public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {

            }

            @Override
            public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {

            }

            @Override
            public void progressBlock(@NonNull DownloadTask task, int blockIndex, long currentBlockOffset, @NonNull SpeedCalculator blockSpeed) {

            }

            @Override
            public void progress(@NonNull DownloadTask task, long currentOffset, @NonNull SpeedCalculator taskSpeed) {
                // For example, 3,000,000 of 12,000,000 bytes gives 0.25, which the dialog shows as
                // 25%.
                float progress = (float) currentOffset / (float) totalLength;
                Intent intent = new Intent(AppUpdateManager.ACTION_DOWNLOAD_PROGRESS);
                intent.putExtra(AppUpdateManager.EXTRA_PROGRESS, progress);
                sendBroadcast(intent);
            }

            @Override
            public void blockEnd(@NonNull DownloadTask task, int blockIndex, BlockInfo info, @NonNull SpeedCalculator blockSpeed) {

            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull SpeedCalculator taskSpeed) {
                if (cause == EndCause.COMPLETED) {
                    File file = task.getFile();
                    if (file != null && file.exists()) {
                        String md5 = computeMd5(file);
                        md5 = md5.replace("\n", "");
                        // Only a file whose length equals the total reported at the start gets its
                        // hash stored and is installed; any other length is reported as a pause,
                        // so the user can retry.
                        if (totalLength == file.length()) {
                            // The URL is used as the preference key, which is what onHandleIntent
                            // looks up on the next request.
                            PreferenceUtils.instance.putString(task.getUrl(), md5);
                            Intent intent = new Intent(AppUpdateManager.ACTION_DOWNLOAD_PROGRESS);
                            intent.putExtra(AppUpdateManager.EXTRA_PROGRESS, 1.0f);
                            sendBroadcast(intent);
                            InstallUtils.instance.install(file.getAbsolutePath(), AppContext.instance);
                        } else {
                            sendBroadcast(new Intent(AppUpdateManager.ACTION_DOWNLOAD_PAUSE));
                        }
                    }
                } else {
                    sendBroadcast(new Intent(AppUpdateManager.ACTION_DOWNLOAD_PAUSE));
                }
                // Runs after every outcome, whether the download completed, failed or came out
                // with the wrong length.
                stopSelf();
            }
        });

    }


    /**
     * Reads the file in 8 KB chunks into an MD5 digest and returns the 16-byte result as Base64
     * with a trailing line break. It returns "" if the file cannot be opened or read, or if MD5 is
     * unavailable.
     */
    public static String computeMd5(File file) {
        InputStream fis = null;
        byte[] buffer = new byte[8192];
        MessageDigest md5;
        try {
            fis = new FileInputStream(file);
            md5 = MessageDigest.getInstance("MD5");
            int read;
            while ((read = fis.read(buffer)) != -1) {
                md5.update(buffer, 0, read);
            }
            return Base64.encodeToString(md5.digest(), Base64.DEFAULT);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        } finally {
            CloseUtils.closeIOQuietly(fis);
        }
    }


}
