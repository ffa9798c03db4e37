// Stand-in for the in-house "daoliang" traffic SDK (com.common.daoliang): a vendor module no registry serves.
package com.common.daoliang;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;

public class DLSdk {
    private static Application application;
    private static String productId;
    private static String channelNo;
    private static String abGroup;
    private static boolean initFlag;

    public static void init(Application app, String product, String channel, String group, boolean flag) {
        application = app;
        productId = product;
        channelNo = channel;
        abGroup = group;
        initFlag = flag;
    }

    public static void showRecommendDownloadDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("推荐下载")
                .setMessage("为你推荐更多好玩的应用")
                .setPositiveButton("关闭", null)
                .show();
    }

    public static Application getApplication() {
        return application;
    }

    public static String getProductId() {
        return productId;
    }

    public static String getChannelNo() {
        return channelNo;
    }

    public static String getAbGroup() {
        return abGroup;
    }

    public static boolean getInitFlag() {
        return initFlag;
    }
}
