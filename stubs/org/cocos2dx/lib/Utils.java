// Stand-in for the Cocos2d-x engine (org.cocos2dx.lib): a game engine/renderer is not rebuilt
// here and org.cocos2dx.lib is not served by any registry, so this keeps only the calls the app
// makes, doing the plain Android part of each.
package org.cocos2dx.lib;

import android.util.Log;

public final class Utils {
    private Utils() {
    }

    /** No activity is registered with the stand-in engine, so there is nothing to hide. */
    public static void hideVirtualButton() {
        // Cocos2d-x sets immersive flags to hide the navigation buttons; this stub only logs.
        Log.d("Utils", "hideVirtualButton: no engine activity registered, nothing to do");
    }
}
