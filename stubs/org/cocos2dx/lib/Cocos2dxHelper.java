// Stand-in for the Cocos2d-x engine (org.cocos2dx.lib): a game engine/renderer is not rebuilt
// here and org.cocos2dx.lib is not served by any registry, so this keeps only the calls the app
// makes, doing the plain Android part of each.
package org.cocos2dx.lib;

import android.os.Handler;
import android.os.HandlerThread;

/** Runs work on the engine's single "GLThread" (a dedicated background thread). */
public final class Cocos2dxHelper {
    private static HandlerThread glThread;
    private static Handler glHandler;

    private Cocos2dxHelper() {
    }

    public static void runOnGLThread(Runnable runnable) {
        glHandler().post(runnable);
    }

    private static synchronized Handler glHandler() {
        if (glHandler == null) {
            // Cocos2d-x queues such work on its GLSurfaceView renderer thread; this stub creates
            // its own HandlerThread on first use instead.
            glThread = new HandlerThread("GLThread");
            glThread.start();
            glHandler = new Handler(glThread.getLooper());
        }
        return glHandler;
    }
}
