/*
 * Collects analytics parameter names, a few integer codes and display labels as shared constants
 * in one object, so each key string is spelled once and callers read it as an AnalyticsKeys
 * member. Entries mix plain val and const val. Only the const ones are compile-time constants,
 * which annotation arguments require and which are inlined into the calling code.
 */
package unnamed

// ============== Common Keys ==============
object AnalyticsKeys {
    /**
     * Plain val is read through the object at run time rather than inlined, so it cannot appear in
     * an annotation argument.
     */
    val cdUser = "cd_user"
    val activity = "activity"
    val dialogName = "dialog_name"
    val dialogPage = "dialog_page"
    const val adPlace = "ad_place"
    val appContentId = "app_contentid"
    val ckModule = "ck_module"
    val appPage = "app_page"
    val appPageTitle = "app_page_title"
    val appLaunchBool = "app_launch_bool"

    // Push keys
    val appPushId = "app_push_id"
    val appPushTitle = "app_push_title"
    val appLabel = "app_label"
    val appPushSource = "app_push_source"
    val appPushState = "app_push_state"
    val appPushIsOpen = "app_push_is_open"
    const val newSdkShowDoc = "New_Sdk_showdoc"

    // Ad, exposure and dialog keys
    const val appAdType = "app_ad_type"
    const val appAdName = "app_ad_name"
    const val appAdId = "app_ad_id"
    const val appAdStatus = "app_adstatus"
    const val appFailType = "app_fail_type"
    const val appExposureName = "app_exposure_name"
    const val appExposureType = "app_exposure_type"
    const val appExposureTurnType = "app_exposure_turn_type"
    const val appExposureIndex = "app_exposure_index"
    const val appExposureAddress = "app_exposure_address"
    const val appExposureTurnAddress = "app_exposure_turn_address"
    const val appSceneAddId = "app_sceneadd_id"
    const val isFirstShow = "is_first_show"
    const val jpushPageShown = "JPushPageShown"
    const val residentInformShow = "resident_inform_show"
    const val residentInformClick = "resident_inform_ck"
    const val launcherTraceScene = "launcher_trace_scene"
    const val launcherTraceDuration = "launcher_trace_duration"
    const val ecpmTypeNc = "ecpm_type_nc"
    const val ecpmNumberNc = "ecpm_number_nc"
    const val ecpmPositionNc = "ecpm_position_nc"
    const val numberOfTimeNc = "number_of_time_nc"
    const val dialogTypeCy = "dialog_type_cy"
    const val dialogNameCy = "dialog_name_cy"
    const val dialogButtonElement = "dialog_button_element_cy"

    // Integer codes
    const val codeOne = 1
    const val codeTwo = 2
    const val codeSixteen = 16
    const val codeSeventeen = 17
    const val codeEighteen = 18

    // Button and page labels
    const val labelAgree = "\u540c\u610f"
    const val labelDisagree = "\u4e0d\u540c\u610f"
    const val labelUpdateNow = "\u7acb\u5373\u66f4\u65b0"
    const val labelClose = "\u5173\u95ed"
    const val labelHomePage = "\u9996\u9875"
    const val labelSplashPage = "\u542f\u52a8\u9875"
}
