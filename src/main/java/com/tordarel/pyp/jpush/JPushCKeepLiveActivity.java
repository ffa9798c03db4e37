package com.tordarel.pyp.jpush;

import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.service.DActivity;

import com.tordarel.pyp.AppContext;
import com.tordarel.pyp.common.EventTracker;

/**
 * Third copy of the same wake handling, sharing AppContext.isLiving with the A and B activities.
 */
public class JPushCKeepLiveActivity extends DActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is only ever set to true here, so after the first launch every wake is reported
        // as an already-live app.
        if (!AppContext.isLiving) {
            AppContext.isLiving = true;
            EventTracker.trackEvent("被极光拉活");
        } else {
            EventTracker.trackEvent("app活着被极光拉起");
        }
    }

    /**
     * Delegates only; a new intent to a running instance tracks no event.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

}
