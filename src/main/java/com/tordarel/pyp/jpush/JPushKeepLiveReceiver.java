/*
 * Receives JPush wake results and ignores every wake type.
 */
package com.tordarel.pyp.jpush;

import cn.jpush.android.service.WakedResultReceiver;

public class JPushKeepLiveReceiver extends WakedResultReceiver {

    @Override
    public void onWake(int wakeType) {
    }

}
