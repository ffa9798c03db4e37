/*
 * A process-wide singleton that drives the update flow. checkUpdate asks the server for update
 * info and shows an AppUpdateDialog when an update is flagged and a config is present; in every
 * other outcome it runs the caller's runnable, which also runs when the dialog is closed. The
 * private constructor registers a receiver on the application context for the two actions that
 * AppUpdateService broadcasts. That receiver forwards progress to the optional ProgressListener
 * and to the most recent dialog, and forwards pauses to the dialog.
 */
package com.tordarel.pyp.appupdate;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tordarel.pyp.AppContext;
import com.tordarel.pyp.http.HttpClient;
import com.tordarel.pyp.http.bean.CheckUpdateResponse;
import com.tordarel.pyp.http.bean.HttpResult;
import com.tordarel.pyp.http.header.BaseRequestData;

import unnamed.ResultCallback;

public class AppUpdateManager {

    private static AppUpdateManager instance;

    /**
     * These intent keys and actions are shared by three writers and readers (AppUpdateDialog
     * writes the service extras, AppUpdateService reads them and sends the broadcasts,
     * AppUpdateReceiver handles them), so all of them must keep using these constants.
     */
    public static final String EXTRA_DOWNLOAD_URL = "download_url";
    public static final String EXTRA_FILE_PATH = "file_path";
    public static final String ACTION_DOWNLOAD_PROGRESS = "com.tordarel.pyp.action.DOWNLOAD_PROGRESS";
    public static final String ACTION_DOWNLOAD_PAUSE = "com.tordarel.pyp.action.DOWNLOAD_PAUSE";
    public static final String EXTRA_PROGRESS = "progress";

    /**
     * Creation is lazy with a lock, so the first call also registers the broadcast receiver,
     * exactly once for the instance.
     */
    public static AppUpdateManager getInstance() {
        if (instance == null) {
            synchronized (AppUpdateManager.class) {
                if (instance == null) {
                    instance = new AppUpdateManager();
                }
            }
        }
        return instance;
    }

    private ProgressListener progressListener;
    private AppUpdateDialog dialog;
    private CheckUpdateResponse checkUpdateResponse;

    private AppUpdateManager() {
        registerReceiver();
    }

    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    /**
     * The receiver is registered on the application context rather than an activity, so it keeps
     * receiving as long as that context and this instance live.
     */
    private void registerReceiver() {
        AppUpdateReceiver receiver = new AppUpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_DOWNLOAD_PROGRESS);
        filter.addAction(ACTION_DOWNLOAD_PAUSE);
        AppContext.instance.registerReceiver(receiver, filter);
    }

    /**
     * The last answer of the update check, null until one arrived.
     */
    public CheckUpdateResponse getCheckUpdateResponse() {
        return checkUpdateResponse;
    }

    public void resume() {
        if (dialog != null) {
            dialog.onResume();
        }
    }

    public void pause() {
        if (dialog != null) {
            dialog.onPause();
        }
    }

    /**
     * The same runnable stands for every case in which no dialog stays up: null data, a false
     * update flag, a null config or a failed request. When a dialog is shown, it runs only once
     * the close button is pressed.
     */
    public void checkUpdate(Activity activity, final Runnable onError) {
        HttpClient.instance.post("/callshow-account/api/sys/app/update", new BaseRequestData(), new ResultCallback<HttpResult<CheckUpdateResponse>>() {
            @Override
            public void onSuccess(HttpResult<CheckUpdateResponse> result) {
                CheckUpdateResponse data = result.getData();
                // Stored before the null check, so an empty answer also replaces any earlier
                // response.
                checkUpdateResponse = data;
                if (data == null) {
                    if (onError != null) {
                        onError.run();
                    }
                    return;
                }
                if (data.isUpdateFlag()) {
                    CheckUpdateResponse.Config config = data.getConfig();
                    if (config == null) {
                        if (onError != null) {
                            onError.run();
                        }
                        return;
                    }
                    showUpdateDialog(activity, config, onError);
                } else {
                    if (onError != null) {
                        onError.run();
                    }
                }
            }
        }, throwable -> {
            if (onError != null) {
                onError.run();
            }
        }, false);

    }

    private void showUpdateDialog(Activity activity, CheckUpdateResponse.Config response, Runnable onClose) {
        // The field is replaced on each call, so only the newest dialog receives progress and
        // pause updates.
        dialog = new AppUpdateDialog(activity);
        dialog.setAppUpdateInfo(response);
        dialog.show();
        dialog.setDialogCloseListener(() -> {
            if (onClose != null) {
                onClose.run();
            }
        });
    }

    public class AppUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            String action = intent.getAction();
            switch (action) {
                case ACTION_DOWNLOAD_PROGRESS:
                    // A broadcast without the extra counts as progress 0.
                    float progress = intent.getFloatExtra(EXTRA_PROGRESS, 0);
                    if (progressListener != null) {
                        progressListener.onProgress(progress);
                    }
                    if (dialog != null) {
                        dialog.updateProgress(progress);
                    }
                    break;
                case ACTION_DOWNLOAD_PAUSE:
                    if (dialog != null) {
                        dialog.onDownloadPause();
                    }
                    break;
            }
        }
    }

    public interface ProgressListener {
        void onProgress(float progress);
    }

}
