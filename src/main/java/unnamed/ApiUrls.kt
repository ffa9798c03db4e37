/*
 * Gathers the backend base URL, H5 page URLs and API paths in one object. Getters that use
 * DebugSettings.isTestEnv() choose the test or production host each time they are read, and
 * several of them embed ChannelConfig.channelNo. Paths are const so that ApiService can use them
 * in @POST annotations.
 */
package unnamed

import com.base.channel.ChannelConfig
import com.base.util.DebugSettings

// ============== Service ==============
object ApiUrls {
    /**
     * This is a getter, not a stored value, so it follows the current environment on every read.
     */
    val baseUrl: String
        get() = if (DebugSettings.isTestEnv()) {
            "https://testapi.gamebackend.example"
        } else {
            "https://api.gamebackend.example"
        }

    // Common filter config
    const val shieldConfigPath = "/callshow-account/api/feature/shieldConfig"

    // Idiom
    val idiomPageUrl: String
        get() = when {
            // The channel number becomes a path segment in both environments.
            DebugSettings.isTestEnv() -> "https://finevideo.gamebackend.example/game/newIdiom/${ChannelConfig.channelNo}/index.html"
            else -> "http://idiomstatic.gamebackend.example/idiom/${ChannelConfig.channelNo}/index.html"
        }

    val idiomGameHomeUrl: String
        get() = if (DebugSettings.isTestEnv()) {
            "https://testgame.h5games.example/idiom-frontend/review9/home"
        } else {
            "https://game.h5portal.example/idiom-frontend/review9/home"
        }

    // Policy & Agreement
    val policyUrl: String
        get() = "https://commerce.adpartner.example/scenead-frontend/qa/policy?prdid=${ChannelConfig.channelNo}"

    val agreementUrl: String
        get() = "https://commerce.adpartner.example/scenead-frontend/qa/agreement?prdid=${ChannelConfig.channelNo}"

    val withdrawRuleUrl: String
        get() = "http://redchatstatic.gamebackend.example/tchbqwithdraw/rule.html"

    // API paths
    const val setDeviceInfoPath = "/callshow-account/api/user/middleGround/setDeviceInfo"
    /**
     * The leading slash makes each path resolve from the host root, dropping any path part of the
     * base URL.
     */
    const val confListPath = "/callshow-account/api/sys/confList"
    const val updatePushStatusPath = "/callshow-account/api/user/updatePushStatus"
    const val appUpdatePath = "/callshow-account/api/sys/app/update"
    const val feedbackPath = "/callshow-account/api/user/feedback"

    // WeChat bind
    const val bindWeChatProdUrl = "https://cdapi.gamebackend.example/amuse-account/api/user/bindWeChat"
    /**
     * Test and production copies are both const; ApiRepository picks between them at call time.
     */
    const val bindWeChatTestUrl = "https://testapi.gamebackend.example/amuse-account/api/user/bindWeChat"

    // Ad stat
    const val adStatProdUrl = "https://cdapi.gamebackend.example/amuse-account/api/watchAdVideo/adStat"
    const val adStatTestUrl = "https://testapi.gamebackend.example/amuse-account/api/watchAdVideo/adStat"

    // ECPM stat
    const val ecpmStatPath = "/callshow-account/api/user/stat/ECPM"

    // Open screen ECPM
    const val openScreenEcpmPath = "/callshow-account/api/user/openScreenECPM"
}
