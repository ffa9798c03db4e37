// Stand-in for the in-house xmilesgame base utils module (com.xmilesgame.base.utils): a vendor module no registry serves.
package com.xmilesgame.base.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ServiceUtils {
    /** True when a running service's class name equals name or ends with "." + name. */
    public static boolean isServiceRunning(Context context, String name) {
        if (context == null || name == null || name.isEmpty()) return false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) return false;
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services == null) return false;
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service == null) continue;
            String cls = info.service.getClassName();
            if (cls.equals(name) || cls.endsWith("." + name)) return true;
        }
        return false;
    }
}
