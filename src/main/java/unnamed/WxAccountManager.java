/*
 * Keeps the logged-in account for this manager: the login result, the WeChat and Alipay bind
 * flags, and a creation time persisted in MMKV. loadUserInfo issues at most one login at a time,
 * queuing callers in two parallel lists and answering them all when the reply or error arrives.
 * Bind and field-update calls go through AccountApi. Bind replies replace the cached result, and
 * field updates require an earlier successful login.
 */
package unnamed;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xmiles.sceneadsdk.base.beans.wx.WxLoginResult;
import com.xmiles.sceneadsdk.base.beans.wx.WxUserLoginResult;
import com.xmiles.sceneadsdk.base.utils.MmkvUtils;
import com.xmiles.sceneadsdk.base.utils.ServerTimeUtils;
import com.xmiles.sceneadsdk.base.utils.log.LogUtils;
import com.xmiles.sceneadsdk.deviceActivate.DeviceActivateManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * 用户信息服务
 */
public class WxAccountManager {

    private static final String PREF_NAME = "USER_INFO";
    /**
     * Resolves to the key "USER_INFO_CTIME" inside the "USER_INFO" MMKV store.
     */
    private static final String CTIME_KEY = PREF_NAME + "_CTIME";

    private final AccountApi userApi;
    /**
     * Null until a login reply parses. A failed login leaves it null, so the next loadUserInfo
     * retries.
     */
    private WxUserLoginResult userInfo;
    /** 绑定微信标记 */
    private boolean bindWeixinFlag;

    /** 绑定支付宝标记 */
    private boolean bindAliFlag;

    /** 标记用户信息生成时间 */
    private long userInfoCtime;

    /** 待回调列表 */
    private final List<Response.Listener<WxUserLoginResult>> pendingLoginCallbacks;
    /**
     * Filled and cleared together with pendingLoginCallbacks. The copy-on-write lists let entries
     * be added while a reply loop is iterating.
     */
    private final List<Response.ErrorListener> pendingErrorCallbacks;

    public WxAccountManager(Context context) {
        userApi = new AccountApi(context);
        pendingLoginCallbacks = new CopyOnWriteArrayList<>();
        pendingErrorCallbacks = new CopyOnWriteArrayList<>();

        // Restores the persisted creation time; MMKV returns 0 when the key was never written.
        userInfoCtime = MmkvUtils.getMmkv(PREF_NAME).decodeLong(CTIME_KEY);
    }

    public void loadUserInfo(Response.Listener<WxUserLoginResult> listener, Response.ErrorListener errorListener) {
        // A cached result answers at once, synchronously, with no network call.
        if (userInfo != null) {
            if (listener != null) {
                listener.onResponse(this.userInfo);
            }
        } else {
            // Empty lists mean no login is in flight, so this caller starts one. Both listeners
            // are added even when null; nulls are skipped at delivery.
            if (pendingLoginCallbacks.isEmpty() && pendingErrorCallbacks.isEmpty()) {
                pendingLoginCallbacks.add(listener);
                pendingErrorCallbacks.add(errorListener);
                userApi.login(this::onUserInfoResponse, this::onUserInfoError);
            } else {
                // A login is already running, so this caller only waits for its reply.
                pendingLoginCallbacks.add(listener);
                pendingErrorCallbacks.add(errorListener);
                LogUtils.logi(null, "登录中,等待回调");
            }

        }
    }

    private void onUserInfoResponse(JSONObject response) {
        // Every queued success listener gets this result, even when parsing returned null; the
        // side effects below run only for a non-null result.
        userInfo = JSON.parseObject(response.toString(), WxUserLoginResult.class);
        if (userInfo != null) {
            DeviceActivateManager.getInstance().setLoginResult(true);
            bindWeixinFlag = userInfo.isBindWeixinFlag();
            bindAliFlag = userInfo.isBindAliFlag();
            // Seeds ServerTimeUtils with the server timestamp from the login reply.
            ServerTimeUtils.setServerTime(userInfo.getCurrentTimeStamp());

            saveUserInfoCtime(userInfo.getCtime());
        }
        for (Response.Listener<WxUserLoginResult> callback : pendingLoginCallbacks) {
            if (callback != null) {
                callback.onResponse(this.userInfo);
            }
        }
        // Both lists are cleared on success and on error, so the next load without a cached result
        // starts a fresh request.
        pendingLoginCallbacks.clear();
        pendingErrorCallbacks.clear();
    }

    private void onUserInfoError(VolleyError error) {
        // Error listeners receive the Volley error unchanged, and userInfo stays null.
        DeviceActivateManager.getInstance().setLoginResult(false);
        for (Response.ErrorListener callback : pendingErrorCallbacks) {
            if (callback != null) {
                callback.onErrorResponse(error);
            }
        }
        pendingLoginCallbacks.clear();
        pendingErrorCallbacks.clear();
    }

    public void updateDigitalUnionId(String digitalUnionId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){
        // Refuses before any request when not logged in, so errorListener must then be non-null.
        // The body sent is, for example, [{"key":"digital_union_id","val":id}].
        if (userInfo == null){
            errorListener.onErrorResponse(new VolleyError("未登陆、或登陆失败时，不更新字段"));
            return;
        }
        Map<String, String> param = new HashMap<>();
        param.put("digital_union_id", digitalUnionId);

        userApi.updateFields(param, listener, errorListener);
    }

    public void queryWxUserInfo(Response.Listener<WxUserLoginResult> listener, Response.ErrorListener errorListener) {
        // Fetches the profile fresh from getUserInfo without touching the cached userInfo or the
        // flags.
        userApi.getUserInfo((response) -> notifyWxUserInfo(listener, response), (error) -> logQueryError(listener, errorListener, error));
    }

    private static void notifyWxUserInfo(Response.Listener listener, JSONObject response) {
        if (listener != null) {
            WxUserLoginResult result = JSON.parseObject(response.toString(), WxUserLoginResult.class);
            listener.onResponse(result);
        }
    }

    private static void logQueryError(Response.Listener listener, Response.ErrorListener errorListener, VolleyError error) {
        // The error is logged and forwarded only when a success listener was given.
        if (listener != null) {
            LogUtils.logw(null, "queryWxUserInfo error : " + error.getMessage());
            errorListener.onErrorResponse(error);
        }
    }

    public void bindWeChat(WxLoginResult wxInfo, Response.Listener<WxUserLoginResult> listener, Response.ErrorListener errorListener) {
        if (wxInfo == null) {
            if (errorListener != null) {
                errorListener.onErrorResponse(new VolleyError("接口请求参数为空"));
            }
            return;
        }
        // The nickname and avatar default to empty strings when the WeChat result has no nested
        // user info; openId and unionId always come from wxInfo.
        String nickName = "";
        String iconUrl = "";
        WxLoginResult.UserInfo userInfo = wxInfo.getUserInfo();
        if (userInfo != null) {
            nickName = userInfo.getNickName();
            iconUrl = userInfo.getIconUrl();
        }

        userApi.bindWeixin(iconUrl, nickName, wxInfo.getOpenId(), wxInfo.getUnionId()
                , (response) -> onBindWeChatResponse(listener, response)
                , (error) -> onBindWeChatError(errorListener, error));
    }

    private void onBindWeChatResponse(Response.Listener listener, JSONObject response) {
        LogUtils.logi(null, "bindWeChatInfoToAccount response : " + response);
        // The bind reply replaces the cached login result and, when non-zero, persists its
        // creation time.
        userInfo = JSON.parseObject(response.toString(), WxUserLoginResult.class);
        saveUserInfoCtime(userInfo.getCtime());
        // The flag is only ever set to true here, never cleared.
        if (userInfo != null && userInfo.isBindWeixinFlag()) {
            this.bindWeixinFlag = true;
        }

        if (listener != null) {
            listener.onResponse(userInfo);
        }
    }

    private static void onBindWeChatError(Response.ErrorListener errorListener, VolleyError error) {
        LogUtils.loge(null, "bindWeChatInfoToAccount fail : " + error.getMessage());
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }

    public void updateAntiyId(String antiyId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){
        // Follows the same login rule as updateDigitalUnionId but sends the key antiy_id.
        if (userInfo == null){
            errorListener.onErrorResponse(new VolleyError("未登陆、或登陆失败时，不更新字段"));
            return;
        }
        Map<String, String> param = new HashMap<>();
        param.put("antiy_id", antiyId);

        userApi.updateFields(param, listener, errorListener);
    }

    public void bindWeChatWithInfo(String headImgUrl, String nickName, String openId, String unionId) {
        // Skips the request once bindWeixinFlag is true, whether login or an earlier bind set it.
        if (bindWeixinFlag) {
            LogUtils.logi(null, "bindWeChat : 已绑定过");
            return;
        }
        userApi.bindWeixin(headImgUrl, nickName, openId, unionId
                , this::onBindWeChatInfoResponse
                , WxAccountManager::onBindWeChatInfoError);
    }

    /**
     * Handled like onBindWeChatResponse, but with no listener to notify.
     */
    private void onBindWeChatInfoResponse(JSONObject response) {
        LogUtils.logi(null, "bindWeChat response : " + response);
        userInfo = JSON.parseObject(response.toString(), WxUserLoginResult.class);
        saveUserInfoCtime(userInfo.getCtime());
        if (userInfo != null && userInfo.isBindWeixinFlag()) {
            this.bindWeixinFlag = true;
        }
    }

    private static void onBindWeChatInfoError(VolleyError error) {
        LogUtils.loge(null, "bindWeChat fail : " + error.getMessage());
    }

    public boolean isWeixinBound() {
        return bindWeixinFlag;
    }

    public boolean isAliBound() {
        return bindAliFlag;
    }

    public WxUserLoginResult getUserInfo() {
        return userInfo;
    }

    public long getUserInfoCtime() {
        return userInfoCtime;
    }

    private void saveUserInfoCtime(long ctime) {
        // Zero is skipped, so a reply without a creation time never overwrites the stored one.
        if (ctime == 0L) {
            return;
        }

        userInfoCtime = ctime;

        MmkvUtils.getMmkv(PREF_NAME).encode(CTIME_KEY, userInfoCtime);
    }

}
