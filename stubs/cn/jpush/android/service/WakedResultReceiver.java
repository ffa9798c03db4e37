// Stand-in for the JPush Android SDK (JPush/JCore): the SDK is not served by any registry
// reachable here, so this keeps only the calls the app makes.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives the SDK's wake result; hands the "type" extra on to onWake. */
public class WakedResultReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        onWake(intent == null ? 0 : intent.getIntExtra("type", 0));
    }

    public void onWake(int wakeType) {
    }
}
