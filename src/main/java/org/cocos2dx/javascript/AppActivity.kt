/*
 * Each forwarding method only formats a call expression. callGame prefixes it with NativeBridge
 * and hands it to the engine's script bridge, so every name must match a function the game script
 * defines on NativeBridge.
 */
package org.cocos2dx.javascript

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import org.cocos2dx.lib.Cocos2dxGameView
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge

/**
 * The game screen: hosts the engine's game view and passes the host's calls to the game script.
 * The calls come on the engine's GL thread (Cocos2dxHelper.runOnGLThread).
 */
class AppActivity : Fragment() {

    /**
     * Creates a new engine view each time the view is created, so a recreated fragment gets a
     * fresh one.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        Cocos2dxGameView(requireContext())

    /**
     * True when the fragment closed something of its own; otherwise the host handles back.
     */
    fun onBackPressed(): Boolean =
        childFragmentManager.backStackEntryCount > 0 && childFragmentManager.popBackStackImmediate()

    fun bindWechatSuccess() = callGame("bindWechatSuccess()")

    fun bindWechatFailed() = callGame("bindWechatFailed()")

    fun agreePrivacy() = callGame("agreePrivacy()")

    fun closeBannerAd() = callGame("closeBannerAd()")

    /**
     * Sends back to the game script; this is separate from onBackPressed, which only pops child
     * fragments.
     */
    fun onGameBackPressed() = callGame("onBackPressed()")

    fun backFromIdiomAnswer() = callGame("backFromIdiomAnswer()")

    fun showNewVersionTips() = callGame("showNewVersionTips()")

    /**
     * Numbers go in as plain literals, e.g. height 320 evaluates
     * NativeBridge.sendKeyboardHeight(320).
     */
    fun sendKeyboardHeight(height: Int) = callGame("sendKeyboardHeight($height)")

    fun replayGameMusic() = callGame("replayGameMusic()")

    fun pauseGameMusic() = callGame("pauseGameMusic()")

    fun taskDownloadComplete(taskId: Int) = callGame("taskDownloadComplete($taskId)")

    fun taskInstallComplete(taskId: Int) = callGame("taskInstallComplete($taskId)")

    private fun callGame(call: String) {
        // The expression is evaluated as given, so string arguments would need their own quotes.
        Cocos2dxJavascriptJavaBridge.evalString("NativeBridge.$call")
    }
}
