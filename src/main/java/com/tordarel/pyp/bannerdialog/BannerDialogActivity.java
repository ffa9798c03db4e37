/*
 * Shows a notification-style banner whose look is chosen by the int extra "type", and handles taps
 * on it. Each showBanner call, from onCreate or onNewIntent, reads the type, adds one to that
 * type's show count, saves the show time in BannerDialogRecord, fills the views and tracks a
 * display event. Tapping the banner records a click and opens TransferActivity with the type,
 * while tapping close only finishes. A receiver that is registered in onCreate and unregistered in
 * onDestroy closes the screen when the recent-apps list opens.
 */
package com.tordarel.pyp.bannerdialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.blankj.utilcode.util.LogUtils;
import com.tordarel.pyp.R;
import com.tordarel.pyp.common.EventTracker;
import com.tordarel.pyp.ui.activity.TransferActivity;
import com.tordarel.pyp.utils.PreferenceUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerDialogActivity extends Activity {

    private ViewStub viewStub;
    private View bannerView;
    private ImageView logoImage;
    private TextView contentText;
    private TextView secondLineText;
    private ImageView spaceImage;

    /**
     * Set by showBanner and read by the click handler, so a click reports the type delivered most
     * recently.
     */
    private int dialogType;

    /**
     * Unregistering a receiver that was never registered throws, so the registerReceiver call in
     * onCreate and the unregisterReceiver call in onDestroy must stay paired.
     */
    private SystemDialogReceiver closeReceiver = new SystemDialogReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 无标题样式
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_banner_dialog);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(closeReceiver, filter);
        // initViews must run before showBanner, which writes into the views it looks up.
        initViews();
        showBanner();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // showBanner reads getIntent(), so without replacing it the previous type would be shown
        // again.
        setIntent(intent);
        // 再次显示Banner展示
        showBanner();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(closeReceiver);
        // Cleared here as well as on click, so leaving through back or recents also marks no
        // banner as showing.
        BannerDialogRecord.isShowing = false;
    }

    private void initViews() {
        viewStub = findViewById(R.id.view_notify);
        bannerView = viewStub.inflate();
        logoImage = bannerView.findViewById(R.id.iv_type_logo);
        contentText = bannerView.findViewById(R.id.tv_content);
        secondLineText = bannerView.findViewById(R.id.tv_content_second_line);
        spaceImage = bannerView.findViewById(R.id.space);
        View closeClickView = bannerView.findViewById(R.id.iv_close);
        // The whole banner and the close icon share one handler, which tells them apart by view
        // id.
        bannerView.setOnClickListener((view) -> onBannerClick(view));
        closeClickView.setOnClickListener((view) -> onBannerClick(view));
    }

    private void onBannerClick(View view) {
        // Cleared before branching, so a click matching neither id still counts as closed. The
        // banner branch matches R.id.view_notify, the id the stub was found by, so the inflated
        // root must carry that id for the branch to run.
        BannerDialogRecord.isShowing = false;
        // 点击Banner进入Transfer页面
        if (view.getId() == R.id.view_notify) {
            // 记录本次行为
            BannerDialogRecord.markClicked(dialogType, true);
            // The type goes both into the intent and into PreferenceUtils, under the same key
            // justActivityType.
            Intent intent = new Intent(this, TransferActivity.class);
            intent.putExtra("justShowStart", true);
            intent.putExtra("justActivityType", dialogType);
            PreferenceUtils.instance.putInt("justActivityType", dialogType);
            startActivity(intent);
            finish();
            // finish() only schedules the close, so the event below is still sent; the element
            // field is 弹窗 (the popup) here and 关闭 (close) in the other branch.
            String tanChuangMingZi = BannerDialogRecord.getDialogName(dialogType);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("tanchuang_mingzi", tanChuangMingZi);
                jsonObject.put("tanchuang_leixing", "应用外弹窗");
                jsonObject.put("tanchuang_dianjiyuansu", "弹窗");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventTracker.tracker.track("TanChuangDianJi", jsonObject);
        } else if (view.getId() == R.id.iv_close) {
            finish();
            String tanChuangMingZi = BannerDialogRecord.getDialogName(dialogType);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("tanchuang_mingzi", tanChuangMingZi);
                jsonObject.put("tanchuang_leixing", "应用外弹窗");
                jsonObject.put("tanchuang_dianjiyuansu", "关闭");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventTracker.tracker.track("TanChuangDianJi", jsonObject);
        }
        // Reports every click to the Sensors SDK, including one that matched neither branch.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void showBanner() {
        // A missing extra falls back to 0, the full-energy banner.
        dialogType = getIntent().getIntExtra("type", 0);
        String tanChuangMingZi = BannerDialogRecord.getDialogName(dialogType);
        LogUtils.e("BannerDialog", "展示：" + tanChuangMingZi);
        long timeStamp = System.currentTimeMillis();
        // The new count is the stored count plus one, so two earlier shows save 3.
        int totalCount = BannerDialogRecord.getShowCount(dialogType) + 1;
        BannerDialogRecord.saveShowRecord(dialogType, totalCount, timeStamp);
        BannerDialogRecord.saveLastShowTime(timeStamp);
        // 兜底状态
        logoImage.setVisibility(View.VISIBLE);
        secondLineText.setVisibility(View.GONE);
        spaceImage.setVisibility(View.VISIBLE);
        // Types 3 and 4 share one text. Any other value matches no case and keeps the image and
        // text left from the layout or from an earlier show, though the show is still recorded and
        // tracked.
        switch (dialogType) {
            case 0:
                logoImage.setImageResource(R.drawable.ic_banner_dialog_enery_full);
                contentText.setText(HtmlCompat.fromHtml("状元，你的<font color=\"#FE8222\">体力值已满</font>，快去闯关 >>", HtmlCompat.FROM_HTML_MODE_LEGACY));
                break;
            case 1:
                // 展示提现文案
                logoImage.setVisibility(View.GONE);
                secondLineText.setVisibility(View.VISIBLE);
                spaceImage.setVisibility(View.GONE);
                contentText.setText(HtmlCompat.fromHtml("提现红包", HtmlCompat.FROM_HTML_MODE_LEGACY));
                secondLineText.setText(HtmlCompat.fromHtml("[红包]恭喜发财，大吉大利", HtmlCompat.FROM_HTML_MODE_LEGACY));
                break;
            case 2:
                logoImage.setImageResource(R.drawable.ic_banner_dialog_go_red_envelope);
                contentText.setText(HtmlCompat.fromHtml("您的<font color=\"#FE8222\">百元红包</font> >>还未领取！速领", HtmlCompat.FROM_HTML_MODE_LEGACY));
                break;
            case 3:
            case 4:
                logoImage.setImageResource(R.drawable.ic_banner_dialog_after_meal);
                contentText.setText("饭后答题领红包，消食还赚钱>>");
                break;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tanchuang_mingzi", tanChuangMingZi);
            jsonObject.put("tanchuang_leixing", "应用外弹窗");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventTracker.tracker.track("TanChuangZhanShi", jsonObject);
    }

    class SystemDialogReceiver extends BroadcastReceiver {
        final String reasonExtra = "reason";
        final String recentAppsReason = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String reason = intent.getStringExtra(reasonExtra);
            // Both the action and the reason extra must be present, and a broadcast with any other
            // reason is ignored.
            if (action != null && reason != null) {
                // 打开最近任务时关闭弹窗
                if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
                        && reason.equals(recentAppsReason)) {
                    finish();
                }
            }
        }
    }

}
