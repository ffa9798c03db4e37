package com.tordarel.pyp.jpush;

import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.service.DActivity;

import com.tordarel.pyp.AppContext;
import com.tordarel.pyp.common.EventTracker;

/**
 * Activity started through the JPush SDK. It reports whether it revived the app or found it
 * already running.
 */
public class JPushAKeepLiveActivity extends DActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // While AppContext.isLiving is false, the first launch sets it and reports a revival;
        // later launches report an already-live app.
        if (!AppContext.isLiving) {
            AppContext.isLiving = true;
            EventTracker.trackEvent("被极光拉活");
        } else {
            EventTracker.trackEvent("app活着被极光拉起");
        }
    }

    /**
     * Only delegates, so repeat launches of an existing instance track no event.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

}
