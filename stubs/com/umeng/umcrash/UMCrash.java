// Stand-in for the Umeng SDK (common/analytics/umcrash/share): the share SDK is not served on
// Maven Central and the common SDK fails bytecode verification under Robolectric; a sign-in /
// share service is not rebuilt here, so this records calls and lets runs/tests steer outcomes.
package com.umeng.umcrash;

import android.os.Bundle;

/** Crash-report configuration; the bundle is stored for runs/tests. */
public final class UMCrash {
    public static volatile Bundle config;

    private UMCrash() {
    }

    public static void initConfig(Bundle bundle) {
        config = bundle == null ? null : new Bundle(bundle);
    }
}
