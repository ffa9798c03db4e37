// Stand-in for the in-house xmilesgame base utils module (com.xmilesgame.base.utils): a vendor module no registry serves.
package com.xmilesgame.base.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/** Opens the system installer for an APK file through the app's FileProvider. */
public class InstallUtils {
    public static final InstallUtils instance = new InstallUtils();

    public void install(String apkPath, Context context) {
        File file = new File(apkPath);
        Uri uri = FileProvider.getUriForFile(context,
                context.getPackageName() + ".UtilCore.FileProvider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
