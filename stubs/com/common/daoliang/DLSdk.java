// Stand-in for the in-house "daoliang" traffic SDK (com.common.daoliang): a vendor module no registry serves.
package com.common.daoliang;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.app.Application;

public class DLSdk {
    private static String productId;

    public static void init(Application app, String product, String channel, String group, boolean flag) {
        productId = product;
        Log.i("DLSdk", "init product " + product + " channel " + channel + " group " + group);
    }

    public static void showRecommendDownloadDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("推荐下载")
                .setMessage("为你推荐更多好玩的应用")
                .setPositiveButton("关闭", null)
                .show();
    }

    public static String getProductId() {
        return productId;
    }
}
