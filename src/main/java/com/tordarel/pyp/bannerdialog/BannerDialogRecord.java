/*
 * Stores banner history per type under keys ending in the type number; type 2, for example, uses
 * banner_dialog_show_count_2 and banner_dialog_show_time_2. There is also one shared last-show
 * time and a click flag per type. Callers supply the counts and times, and nothing here increments
 * or checks them. isShowing is held in memory only and resets with the process.
 */
package com.tordarel.pyp.bannerdialog;

import com.tordarel.pyp.utils.PreferenceUtils;

/**
 * What the out-of-app banners have done: how often each type was shown and when, whether it was
 * clicked, and whether one is on screen. Kept in the app's preferences.
 */
public class BannerDialogRecord {

    public static boolean isShowing = false;

    /**
     * Banner name for analytics; types 3 and 4 share the after-meal banner. Unknown types are "".
     */
    public static String getDialogName(int type) {
        switch (type) {
            case 0:
                return "体力值已满";
            case 1:
                return "提现红包";
            case 2:
                return "百元红包";
            case 3:
                return "午饭后答题";
            case 4:
                return "晚饭后答题";
            default:
                return "";
        }
    }

    public static int getShowCount(int type) {
        // Reads 0 for a type that was never shown.
        return PreferenceUtils.instance.getInt("banner_dialog_show_count_" + type, 0);
    }

    /**
     * Overwrites both values: the count is stored as given, not added to the old one.
     */
    public static void saveShowRecord(int type, int count, long time) {
        PreferenceUtils.instance.putInt("banner_dialog_show_count_" + type, count);
        PreferenceUtils.instance.putLong("banner_dialog_show_time_" + type, time);
    }

    public static void saveLastShowTime(long time) {
        PreferenceUtils.instance.putLong("banner_dialog_last_show_time", time);
    }

    public static void markClicked(int type, boolean clicked) {
        PreferenceUtils.instance.putBoolean("banner_dialog_clicked_" + type, clicked);
    }
}
