/*
 * Names the tracking events the app reports as string constants, so each event name is spelled in
 * one place.
 */
package unnamed

// ============== Track Event Keys ==============
object TrackEvents {
    val login = "Login"
    val appBuyProductDialog = "AppBuyProductDialog"
    val appDialogClick = "AppDialogClick"
    val appPushTouchup = "AppPushTouchup"
    val appPushClick = "AppPushClick"
    val appPushSwitch = "AppPushSwitch"
    val appExposure = "AppExposure"
    val appExposureClick = "AppExposureClick"
    val appSceneAdResult = "AppSceneAdResult"
    val appViewScreen = "AppViewScreen"
    val appBackToForeground = "AppBackToForeground"
    val residentInform = "resident_inform"
    /**
     * Only some names are const val; the rest are read from the object at run time.
     */
    const val ecpmNc = "ecpm_nc"
    val intoGame = "Into_Game"
    val newOneFunnel = "NewOne_Funnel"
    const val appClick = "AppClick"
    val cdUserBehavior = "cd_user_behavior"

    val aeAppExposure = "AEAppExposure"
    val aeAppExposureClick = "AEAppExposureClick"
    val aeAppSceneAdResult = "AEAppSceneAdResult"
    const val launcherTrace = "launcher_trace"

    // Misc
    const val appShare = "AppShare"
    /**
     * The value strings differ from the member names, and the value is what gets reported.
     */
    const val popupShow = "TanChuangZhanShi"
    const val popupClick = "TanChuangDianJi"
}
