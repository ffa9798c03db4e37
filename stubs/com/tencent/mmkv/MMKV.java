// Stand-in for Tencent MMKV: MMKV is an Android-only native library (UnsatisfiedLinkError off
// device), so only the initialisation the app calls directly is kept.
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;

public final class MMKV {
    private MMKV() {
    }

    /** Creates {@code <filesDir>/mmkv} and returns its absolute path. */
    public static String initialize(Context context) {
        // Only creates the directory; the real call also loads MMKV's native library.
        File dir = new File(context.getFilesDir(), "mmkv");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("cannot create " + dir);
        }
        return dir.getAbsolutePath();
    }
}
