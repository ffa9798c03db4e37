/*
 * Turns network calls into either raw NetResponse values or cold flows that emit at most one
 * value. Each flow method makes its API call only when collected and maps Success to the payload
 * or true and failures to null or false. All but one of them run upstream on Dispatchers.IO
 * through flowOn.
 */
package com.common.game.data.repository

import com.base.net.sandwich.handler.NetResponse
import com.base.other.BaseRepository
import com.common.game.data.model.AuthResponse
import com.common.game.data.model.CommonFilterResponse
import com.common.game.data.model.ResponseData
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import unnamed.ApiRepository

/**
 * Repository that wraps [ApiRepository] calls and exposes their results as flows.
 */
class GameRepository : BaseRepository() {
    /**
     * Built on first use, so constructing this repository makes no network client until a call
     * needs one.
     */
    private val apiRepository by lazy { ApiRepository() }

    /**
     * Unlike the flow methods, this and the next method hand back the NetResponse unchanged,
     * leaving failure handling to the caller.
     */
    suspend fun postSetDeviceInfo(): NetResponse<ResponseData> = apiRepository.postSetDeviceInfo()

    suspend fun uploadVideoAdEcpm(ecpm: Double): NetResponse<ResponseData> = apiRepository.reportEcpm(ecpm)

    suspend fun getCommonFilter(): Flow<CommonFilterResponse.Bean?> =
        flow {
            when (val r = apiRepository.fetchCommonFilter()) {
                is NetResponse.Success -> emit(r.data?.data)
                is NetResponse.Failure.Error -> emit(null)
                is NetResponse.Failure.Exception -> emit(null)
            }
        }.flowOn(Dispatchers.IO)

    suspend fun loginAuth(
        uid: String, nickname: String, openid: String, gender: String, iconUrl: String
    ): Flow<AuthResponse?> =
        flow {
            when (val r = apiRepository.bindWeChat(uid, nickname, openid, gender, iconUrl)) {
                is NetResponse.Success -> emit(r.data)
                is NetResponse.Failure.Error -> emit(null)
                is NetResponse.Failure.Exception -> emit(null)
            }
        }.flowOn(Dispatchers.IO)

    /**
     * A Success whose data is null emits nothing, so the flow completes without a value; failures
     * emit false.
     */
    suspend fun reportEcpm(ecpm: Double): Flow<Boolean> =
        flow {
            when (val r = apiRepository.reportOpenScreenEcpm(ecpm)) {
                is NetResponse.Success -> if (r.data != null) emit(true)
                is NetResponse.Failure.Error -> emit(false)
                is NetResponse.Failure.Exception -> emit(false)
            }
        }.flowOn(Dispatchers.IO)

    suspend fun submitFeedback(content: String, contact: String): Flow<Boolean> =
        flow {
            when (val r = apiRepository.submitFeedback(content, contact)) {
                is NetResponse.Success -> if (r.data != null) emit(true)
                is NetResponse.Failure.Error -> emit(false)
                is NetResponse.Failure.Exception -> emit(false)
            }
        }.flowOn(Dispatchers.IO)

    /**
     * Without flowOn this runs in the collector's context, and it emits only on a Success with
     * non-null data, so a failure completes the flow with no value.
     */
    suspend fun fetchSystemConfig(addParams: () -> JsonObject): Flow<Map<Any, Any?>> =
        flow {
            val r = apiRepository.fetchSystemConfig(addParams)
            if (r is NetResponse.Success) {
                r.data?.let { emit(it.data) }
            }
        }

    suspend fun updatePushStatus(pushStatus: Int): Flow<Boolean> =
        flow {
            val r = apiRepository.updatePushStatus(pushStatus)
            when (r) {
                is NetResponse.Success -> if (r.data != null) emit(true)
                is NetResponse.Failure.Error -> emit(false)
                is NetResponse.Failure.Exception -> emit(false)
            }
        }.flowOn(Dispatchers.IO)
}
