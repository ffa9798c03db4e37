/*
 * Declares the Retrofit POST endpoints the app calls, each taking a JSON body and returning an
 * ApiResult. Paths that start with a slash resolve against the base URL's host. The full URLs for
 * WeChat binding and ad stats replace the base URL entirely. Test and production variants are
 * separate methods because annotation URLs must be compile-time constants.
 */
package unnamed

import com.base.net.sandwich.handler.ApiResult
import com.base.util.RequestParams
import com.common.game.data.model.AuthResponse
import com.common.game.data.model.CheckUpdateData
import com.common.game.data.model.CommonFilterResponse
import com.common.game.data.model.ResponseData
import com.common.game.data.model.SystemConfigResponse
import com.google.gson.JsonObject

import retrofit2.http.Body
import retrofit2.http.POST

interface ApiService {

    /**
     * The default body is evaluated by the caller each time the argument is omitted, so every such
     * request gets a freshly built signed body.
     */
    @POST(ApiUrls.shieldConfigPath)
    suspend fun postCommonFilter(
        @Body body: JsonObject = RequestParams.buildSignedBody()
    ): ApiResult<CommonFilterResponse>

    @POST(ApiUrls.setDeviceInfoPath)
    suspend fun postSetDeviceInfo(
        @Body body: JsonObject = RequestParams.buildSignedBody()
    ): ApiResult<out ResponseData>

    /**
     * There is no default here; ApiRepository builds this body through a supplier.
     */
    @POST(ApiUrls.confListPath)
    suspend fun getSystemConfig(
        @Body body: JsonObject
    ): ApiResult<SystemConfigResponse>

    @POST(ApiUrls.updatePushStatusPath)
    suspend fun updatePushStatus(
        @Body body: JsonObject
    ): ApiResult<out ResponseData>

    @POST(ApiUrls.bindWeChatProdUrl)
    suspend fun bindWeChat(
        @Body body: JsonObject
    ): ApiResult<AuthResponse>

    @POST(ApiUrls.bindWeChatTestUrl)
    suspend fun bindWeChatTest(
        @Body body: JsonObject
    ): ApiResult<AuthResponse>

    @POST(ApiUrls.adStatProdUrl)
    suspend fun postAdStat(
        @Body body: JsonObject
    ): ApiResult<out ResponseData>

    @POST(ApiUrls.adStatTestUrl)
    suspend fun postAdStatTest(
        @Body body: JsonObject
    ): ApiResult<out ResponseData>

    @POST(ApiUrls.feedbackPath)
    suspend fun submitFeedback(
        @Body body: JsonObject
    ): ApiResult<out ResponseData>

    @POST(ApiUrls.appUpdatePath)
    suspend fun checkUpdate(
        @Body body: JsonObject = RequestParams.buildSignedBody()
    ): ApiResult<CheckUpdateData>

    @POST(ApiUrls.openScreenEcpmPath)
    suspend fun openScreenEcpm(
        @Body body: JsonObject
    ): ApiResult<out ResponseData>
}
