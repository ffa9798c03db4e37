/*
 * Implements the hot-patch callback interface only to write each step, with its file, progress or
 * message, to logcat under one tag. Nothing else reacts to the patch events.
 */
package com.base.channel

import android.util.Log
import com.tencent.bugly.beta.interfaces.BetaPatchListener

/**
 * Logs each step of a Bugly hot patch.
 */
class BuglyBetaPatchListener : BetaPatchListener {
    override fun onPatchReceived(patchFile: String?) = log("patch received $patchFile")

    /**
     * Both values are passed through as the SDK reports them, giving text such as "download
     * 512/2048".
     */
    override fun onDownloadReceived(savedLength: Long, totalLength: Long) = log("download $savedLength/$totalLength")

    override fun onDownloadSuccess(msg: String?) = log("download success $msg")

    override fun onDownloadFailure(msg: String?) = log("download failure $msg")

    override fun onApplySuccess(msg: String?) = log("apply success $msg")

    override fun onApplyFailure(msg: String?) = log("apply failure $msg")

    override fun onPatchRollback() = log("patch rollback")

    private fun log(text: String) {
        Log.i("BuglyBetaPatch", text)
    }
}
