/*
 * Sends an EventTracker event when created, choosing the event by whether AppContext.isLiving was
 * already set.
 */
package com.tordarel.pyp.jpush;

import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.service.DActivity;

import com.tordarel.pyp.AppContext;
import com.tordarel.pyp.common.EventTracker;

/**
 * Same wake handling as JPushAKeepLiveActivity. All three activities share one
 * AppContext.isLiving flag.
 */
public class JPushBKeepLiveActivity extends DActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AppContext.isLiving) {
            AppContext.isLiving = true;
            EventTracker.trackEvent("被极光拉活");
        } else {
            EventTracker.trackEvent("app活着被极光拉起");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

}
