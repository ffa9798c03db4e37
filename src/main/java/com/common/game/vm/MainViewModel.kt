/*
 * Starts each server request in its own coroutine on a main-thread scope, then either ignores the
 * result or pushes it into app state or LiveData. onCleared cancels that scope, so answers that
 * arrive after the screen is gone are dropped. isFirstInto and isGameLoaded are plain flags kept
 * here so they survive activity recreation.
 */
package com.common.game.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.common.game.data.model.AuthResponse
import com.common.game.data.repository.GameRepository
import com.tordarel.pyp.AppContext
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The launcher screen's state and its server calls, through GameRepository.
 */
class MainViewModel : ViewModel() {
    private val repository = GameRepository()
    private val scope = MainScope()
    private val bindWeChatResult = MutableLiveData<AuthResponse?>()

    var isFirstInto = true
    var isGameLoaded = false

    /** The WeChat bind answer; null when the request failed. */
    val bindWeChatLiveData: LiveData<AuthResponse?> = bindWeChatResult

    fun postSetDeviceInfo() {
        scope.launch { repository.postSetDeviceInfo() }
    }

    /** The store-review filter decides whether the store stays hidden. */
    fun postCommonFilter() {
        scope.launch {
            // Every emitted answer sets the hide flag. A null answer counts as filtered, so the
            // store stays hidden when the filter is unknown.
            repository.getCommonFilter().collect { AppContext.instance.setStoreCheckHide(it?.isFilter ?: true) }
        }
    }

    fun postBindWeChat(uid: String, nickname: String, openid: String, gender: String, iconUrl: String) {
        scope.launch {
            // Collected on the main thread, so value can be set directly; every emission, null
            // included, reaches observers.
            repository.loginAuth(uid, nickname, openid, gender, iconUrl).collect { bindWeChatResult.value = it }
        }
    }

    /** Reports the ecpm of a watched video ad. */
    fun postUploadVideoAdEcpm(ecpm: Double) {
        scope.launch { repository.uploadVideoAdEcpm(ecpm) }
    }

    override fun onCleared() {
        scope.cancel()
    }
}
