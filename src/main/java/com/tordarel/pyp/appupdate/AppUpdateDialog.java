/*
 * A full-screen dialog that cannot be cancelled. It shows the version name and description from a
 * CheckUpdateResponse.Config, and its update button starts AppUpdateService with the download URL
 * and a target file path. AppUpdateManager's broadcast receiver then calls updateProgress and
 * onDownloadPause, which switch between the update button and the progress area. setAppUpdateInfo
 * must be called before show(), because onCreate runs initView, which reads the config only once
 * to fill the texts and decide whether the close button is shown.
 */
package com.tordarel.pyp.appupdate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import com.tordarel.pyp.AppContext;
import com.tordarel.pyp.R;
import com.tordarel.pyp.http.bean.CheckUpdateResponse;
import com.tordarel.pyp.utils.HandlerUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.io.File;

public class AppUpdateDialog extends AppCompatDialog {

    private TextView mTvVersionName;
    private TextView mTvUpdateDes;
    private TextView mBtnUpdate;
    private CheckUpdateResponse.Config mAppUpdateInfo;
    private float mProgress;
    private HorizontalProgressView mProgressBar;
    private TextView mTvUpdateText;
    private int mPoinIndex = 0;
    private static String[] POINT = new String[]{".", "..", "..."};
    private ImageView mBtnClose;
    private View mViewUpdating;
    private CloseListener mDialogCloseListener;

    public AppUpdateDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Only takes effect if called before the dialog is first shown, because initView copies the
     * values into the views during onCreate and does not read them again.
     */
    public void setAppUpdateInfo(CheckUpdateResponse.Config appUpdateInfo) {
        mAppUpdateInfo = appUpdateInfo;
    }

    public void setDialogCloseListener(CloseListener closeListener) {
        mDialogCloseListener = closeListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_app_update);
        setWindowConfig();
        initView();
    }

    private void setWindowConfig() {
        Window window = getWindow();
        if (window != null) {
            // The transparent background together with MATCH_PARENT width and height lets the
            // layout itself draw the whole screen, and dimAmount 1.0 darkens everything behind it
            // fully.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams attr = window.getAttributes();
            attr.width = ViewGroup.LayoutParams.MATCH_PARENT;
            attr.height = ViewGroup.LayoutParams.MATCH_PARENT;
            attr.dimAmount = 1.0f;
            window.setAttributes(attr);
        }

        // Back presses and outside taps cannot close the dialog, so it only goes away through the
        // close button or a dismiss by the caller.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private void initView() {

        mTvVersionName = findViewById(R.id.tv_app_version_name);
        mTvUpdateDes = findViewById(R.id.tv_update_des);
        // Lets a long update description scroll inside its TextView instead of being cut off.
        mTvUpdateDes.setMovementMethod(new ScrollingMovementMethod());
        mBtnUpdate = findViewById(R.id.btn_update);
        mBtnClose = findViewById(R.id.btn_close);
        mProgressBar = findViewById(R.id.progress_bar);
        mTvUpdateText = findViewById(R.id.tv_update_text);
        mViewUpdating = findViewById(R.id.view_updating);
        mBtnUpdate.setOnClickListener(v -> onClick(v));
        mBtnClose.setOnClickListener(v -> onClick(v));

        if (mAppUpdateInfo != null) {
            mTvVersionName.setText(mAppUpdateInfo.getVersionName());
            mTvUpdateDes.setText(mAppUpdateInfo.getDescription());
            // A forceUpdate value of 1 hides the close button, which leaves updating as the only
            // action the user can take.
            if (mAppUpdateInfo.getForceUpdate() == 1) {
                mBtnClose.setVisibility(View.GONE);
            } else {
                mBtnClose.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onPause() {
    }

    public void onResume() {
    }

    /**
     * View changes are deferred through HandlerUtils.post, and the guard runs only when the task
     * executes, so a dialog dismissed in the meantime is left untouched.
     */
    public void updateProgress(float progress) {
        HandlerUtils.post(() -> {
            if (!isShowing() || mProgressBar == null || mTvUpdateText == null)
                return;

            // A value of 1 or more means the download is complete. The button comes back with the
            // install label, and tapping it starts the service again, which finds the stored MD5
            // matching the file and installs it without downloading.
            if (progress >= 1) {
                mBtnUpdate.setVisibility(View.VISIBLE);
                mBtnUpdate.setText("立即安装");
                mViewUpdating.setVisibility(View.GONE);
                return;
            }

            mBtnUpdate.setVisibility(View.GONE);
            mViewUpdating.setVisibility(View.VISIBLE);

            mProgressBar.setProgress(progress);
            // The fraction is truncated to a whole percent, for example 0.437 becomes (int) 43.7,
            // which is shown as 43%.
            mTvUpdateText.setText("下载中   " + (int) (progress * 100) + "%");
        });
    }

    /**
     * Brings the button back with a resume label; tapping it sends the same URL and path to the
     * service again.
     */
    public void onDownloadPause() {
        HandlerUtils.post(() -> {
            if (!isShowing() || mBtnUpdate == null || mViewUpdating == null)
                return;
            mBtnUpdate.setVisibility(View.VISIBLE);
            mBtnUpdate.setText("继续下载");
            mViewUpdating.setVisibility(View.GONE);
            Toast.makeText(getContext(), "网络繁忙，请重试", Toast.LENGTH_SHORT).show();
        });
    }

    private void onClick(View v) {
        if (v.getId() == R.id.btn_update) {
            if (mAppUpdateInfo != null && !TextUtils.isEmpty(mAppUpdateInfo.getDownUrl())) {
                // The APK is placed in a folder named after the package inside the public
                // Downloads directory, and the folder is created when it is missing.
                String downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + AppContext.instance.getPackageName();
                File dir = new File(downloadDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String downUrl = mAppUpdateInfo.getDownUrl();
                if (TextUtils.isEmpty(downUrl)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // The file name is the text after the last "/" of the URL, so ".../app-release"
                // becomes "app-release.apk" while ".../v2.apk" stays unchanged; a URL without "/"
                // is used whole.
                String fileName = downUrl.substring(downUrl.lastIndexOf("/") + 1);
                if (!fileName.endsWith(".apk")) {
                    fileName = fileName + ".apk";
                }
                String filePath = downloadDir + File.separator + fileName;
                Intent intent = new Intent(getContext(), AppUpdateService.class);
                intent.putExtra(AppUpdateManager.EXTRA_DOWNLOAD_URL, mAppUpdateInfo.getDownUrl());
                intent.putExtra(AppUpdateManager.EXTRA_FILE_PATH, filePath);
                // The service reports progress back only through broadcasts, which
                // AppUpdateManager's receiver forwards to this dialog.
                getContext().startService(intent);
            }
        } else if (v.getId() == R.id.btn_close) {
            // The dialog is dismissed first, then the listener runs; in AppUpdateManager that
            // listener runs the runnable given to checkUpdate.
            dismiss();
            if (mDialogCloseListener != null) {
                mDialogCloseListener.onDialogClose();
            }
        }
        // Click tracking runs once per click on every path; the early return above calls it itself
        // so that the count stays at one.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public interface CloseListener {
        void onDialogClose();
    }


}
