// Stand-in for the JPush Android SDK (JPush/JCore): the SDK is not served by any registry
// reachable here, so this keeps only the calls the app makes.
package cn.jpush.android.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** The SDK's wake-up activity: it shows nothing and finishes as soon as it is created. */
public class DActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
