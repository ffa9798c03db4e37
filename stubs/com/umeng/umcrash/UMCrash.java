// Stand-in for the Umeng SDK (common/analytics/umcrash/share): the share SDK is not served on
// Maven Central and the common SDK fails bytecode verification under Robolectric; a sign-in /
// share service is not rebuilt here, so these calls are logged.
package com.umeng.umcrash;

import android.os.Bundle;
import android.util.Log;

public final class UMCrash {
    private UMCrash() {
    }

    public static void initConfig(Bundle bundle) {
        // Only logs; the real SDK configures crash reporting.
        Log.i("UMCrash", "crash config " + bundle);
    }
}
