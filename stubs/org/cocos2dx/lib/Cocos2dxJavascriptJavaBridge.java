// Stand-in for the Cocos2d-x engine (org.cocos2dx.lib): a game engine/renderer is not rebuilt
// here and org.cocos2dx.lib is not served by any registry, so this keeps only the calls the app
// makes, doing the plain Android part of each.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Script calls into the game. There is no script engine in the stand-in, so each script is
 * recorded and logged.
 */
public final class Cocos2dxJavascriptJavaBridge {
    private static final String TAG = "Cocos2dxJavascriptJavaBridge";
    private static final List<String> SCRIPTS = new ArrayList<>();

    private Cocos2dxJavascriptJavaBridge() {
    }

    /**
     * Cocos2d-x evaluates the script natively in its JavaScript engine; this stub only records and
     * logs it and always returns 0.
     */
    public static int evalString(String script) {
        synchronized (SCRIPTS) {
            SCRIPTS.add(script);
        }
        Log.i(TAG, "evalString: " + script);
        return 0;
    }

    /** A copy of every script evaluated so far, oldest first. */
    public static List<String> getEvaluatedScripts() {
        synchronized (SCRIPTS) {
            return new ArrayList<>(SCRIPTS);
        }
    }

    public static void clearEvaluatedScripts() {
        synchronized (SCRIPTS) {
            SCRIPTS.clear();
        }
    }
}
