/*
 * Wraps the network service in suspend calls that build request bodies, add each call's fields and
 * pick an endpoint. Most methods start from RequestParams.buildSignedBody() and add properties to
 * that JsonObject before sending it. Others rely on the default body declared on ApiService. The
 * binding and ad-stat calls check DebugSettings.isTestEnv() on every call to choose between the
 * test and production URLs.
 */
package unnamed

import com.base.net.NetClient
import com.base.net.sandwich.handler.ApiResult
import com.base.util.DebugSettings
import com.base.util.RequestParams
import com.common.game.data.model.AuthResponse
import com.common.game.data.model.CheckUpdateData
import com.common.game.data.model.CommonFilterResponse
import com.common.game.data.model.ResponseData
import com.common.game.data.model.SystemConfigResponse
import com.google.gson.JsonObject

class ApiRepository {
    /**
     * Created once per repository from the shared NetClient Retrofit instance, so relative paths
     * resolve against that instance's base URL.
     */
    private val apiService: ApiService =
        NetClient.instance.retrofit().create(ApiService::class.java)

    suspend fun postSetDeviceInfo() =
        apiService.postSetDeviceInfo()

    suspend fun fetchCommonFilter(): ApiResult<CommonFilterResponse> =
        apiService.postCommonFilter()

    suspend fun bindWeChat(
        unionId: String,
        nickname: String,
        appOpenid: String,
        gender: String,
        avatarUrl: String
    ): ApiResult<AuthResponse> {
        val body = RequestParams.buildSignedBody()
        body.addProperty("unionId", unionId)
        body.addProperty("nickname", nickname)
        body.addProperty("appOpenid", appOpenid)
        body.addProperty("gender", gender)
        body.addProperty("avatarUrl", avatarUrl)
        // The environment is checked at call time, so switching it affects the next call without
        // rebuilding the repository.
        return if (DebugSettings.isTestEnv()) {
            apiService.bindWeChatTest(body)
        } else {
            apiService.bindWeChat(body)
        }
    }

    suspend fun reportEcpm(ecpm: Double): ApiResult<out ResponseData> {
        val body = RequestParams.buildSignedBody()
        body.addProperty("ecpm", ecpm)
        // The type field is fixed at 1 for every report sent from here.
        body.addProperty("type", 1)
        return if (DebugSettings.isTestEnv()) {
            apiService.postAdStatTest(body)
        } else {
            apiService.postAdStat(body)
        }
    }

    suspend fun reportOpenScreenEcpm(ecpm: Double): ApiResult<out ResponseData> {
        val body = RequestParams.buildSignedBody()
        body.addProperty("ecpm", ecpm)
        // Unlike reportEcpm, this has no test endpoint switch; the relative path goes to whatever
        // host the Retrofit instance uses.
        return apiService.openScreenEcpm(body)
    }

    suspend fun submitFeedback(
        content: String,
        contact: String
    ): ApiResult<out ResponseData> {
        val body = RequestParams.buildSignedBody()
        body.addProperty("content", content)
        body.addProperty("contact", contact)
        return apiService.submitFeedback(body)
    }

    suspend fun checkUpdate(): ApiResult<CheckUpdateData> =
        apiService.checkUpdate()

    /**
     * The supplier runs only when this suspend call executes, so the body reflects state at that
     * moment.
     */
    suspend fun fetchSystemConfig(
        bodySupplier: () -> JsonObject
    ): ApiResult<SystemConfigResponse> =
        apiService.getSystemConfig(bodySupplier())

    suspend fun updatePushStatus(pushStatus: Int): ApiResult<out ResponseData> {
        val body = RequestParams.buildSignedBody()
        body.addProperty("pushStatus", pushStatus)
        return apiService.updatePushStatus(body)
    }
}
