/*
 * Process-wide holder of the current user's coin and account bean. Each public call fires a
 * UserCoinApi or direct NetRequest call, parses the JSON reply with fastjson into a UserInfoBean
 * and, in most paths, stores it through setUserInfo. Outcomes are reported either as UserInfoEvent
 * codes on the default EventBus or through a caller callback. Event codes come in triples: refresh
 * posts 1, 2, 3; add and sign-in post 11, 12, 13; subtract posts 21, 22, 23. In each triple the
 * first goes out before the request, the second with the bean on success and the third on error.
 */
package unnamed;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.xmiles.sceneadsdk.base.common.account.CoinBean;
import com.xmiles.sceneadsdk.base.common.account.UserInfoBean;
import com.xmiles.sceneadsdk.base.common.account.UserInfoEvent;
import com.xmiles.sceneadsdk.base.common.ad.SceneAdPath;
import com.xmiles.sceneadsdk.base.net.CallbackHelper;
import com.xmiles.sceneadsdk.base.net.NetRequest;
import com.xmiles.sceneadsdk.base.net.NetUrlUtils;
import com.xmiles.sceneadsdk.base.net.RequestCallback;
import com.xmiles.sceneadsdk.base.services.ISupportService;
import com.xmiles.sceneadsdk.base.services.ServiceManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class UserInfoManager {

    private UserCoinApi userCoinApi;

    /**
     * Holds the last non-null bean from refresh, fetch, add, subtract or sign-in; it is null until
     * one of them succeeds.
     */
    private volatile UserInfoBean userInfo;

    private static volatile UserInfoManager instance;

    private Context context;

    private UserInfoManager(Context context) {
        // Keeps only the application context, so the singleton does not hold on to an activity
        // passed in.
        this.context = context.getApplicationContext();
        userCoinApi = new UserCoinApi(this.context);
    }

    /**
     * Uses double-checked locking on the class with a volatile field. The context argument is used
     * only by the first call and ignored afterwards.
     */
    public static UserInfoManager getInstance(Context context) {
        if (instance == null) {
            synchronized (UserInfoManager.class) {
                if (instance == null) {
                    instance = new UserInfoManager(context);
                }
            }
        }
        return instance;
    }

    public UserInfoBean getUserInfo() {
        // Reads and writes share the CoinBean.class monitor.
        synchronized (CoinBean.class) {
            return userInfo;
        }
    }

    private void setUserInfo(UserInfoBean bean) {
        // A null parse result never clears the cached bean, so a reply that fails to parse leaves
        // the previous value in place.
        if (bean != null) {
            synchronized (CoinBean.class) {
                this.userInfo = bean;
            }
        }
    }

    public void refreshUserInfo() {
        // Code 1 is posted before the request, so listeners see it ahead of code 2 or 3.
        EventBus.getDefault().post(new UserInfoEvent(1));
        userCoinApi.getUserCoin(this::onRefreshSuccess, UserInfoManager::onRefreshError);
    }

    private void onRefreshSuccess(JSONObject response) {
        UserInfoBean bean = JSON.parseObject(response.toString(), UserInfoBean.class);
        setUserInfo(bean);
        EventBus.getDefault().post(new UserInfoEvent(2, bean));
    }

    private static void onRefreshError(VolleyError error) {
        EventBus.getDefault().post(new UserInfoEvent(3));
    }

    public void fetchUserInfo(RequestCallback<UserInfoBean> callback) {
        // Same request as refreshUserInfo, but it reports through the callback instead of events;
        // success still updates the cache.
        userCoinApi.getUserCoin(response -> onFetchSuccess(callback, response), error -> onFetchError(callback, error));
    }

    private void onFetchSuccess(RequestCallback<UserInfoBean> callback, JSONObject response) {
        UserInfoBean bean = JSON.parseObject(response.toString(), UserInfoBean.class);
        setUserInfo(bean);
        CallbackHelper.notifySuccess(callback, bean);
    }

    private static void onFetchError(RequestCallback<UserInfoBean> callback, VolleyError error) {
        CallbackHelper.notifyFail(callback, error.getMessage());
    }

    /**
     * Calls a separate coin-info path with isCreate=0 and method code 0. Unlike fetchUserInfo, the
     * parsed bean goes to the callback but is not cached.
     */
    public void fetchUserCoinInfo(RequestCallback<UserInfoBean> callback) {
        JSONObject params = new JSONObject();
        NetRequest.requestBuilder(context)
                .method(0)
                .json(params)
                .url(NetUrlUtils.buildUrl(NetUrlUtils.getCoreHost(), "scenead_core_service", "/api/userCoin/getUserCoinInfo?isCreate=0"))
                .success(response -> onCoinInfoResponse(callback, response))
                .fail(error -> onCoinInfoError(callback, error))
                .build()
                .request();
    }

    private static void onCoinInfoResponse(RequestCallback<UserInfoBean> callback, JSONObject response) {
        UserInfoBean bean = JSON.parseObject(response.toString(), UserInfoBean.class);
        CallbackHelper.notifySuccess(callback, bean);
    }

    private static void onCoinInfoError(RequestCallback<UserInfoBean> callback, VolleyError error) {
        CallbackHelper.notifyFail(callback, error.getMessage());
    }

    public void addCoins(int type, int coinCount, String reason, UserCoinCallback userCoinCallback) {
        EventBus.getDefault().post(new UserInfoEvent(11));
        userCoinApi.addCoin(type, coinCount, reason
                , response -> onAddCoinsResponse(userCoinCallback, response)
                , error -> onAddCoinsError(userCoinCallback, error));
    }

    private void onAddCoinsResponse(UserCoinCallback userCoinCallback, JSONObject response) {
        UserInfoBean bean = JSON.parseObject(response.toString(), UserInfoBean.class);
        setUserInfo(bean);
        EventBus.getDefault().post(new UserInfoEvent(12, bean));
        if (userCoinCallback != null) {
            // The cache and event are updated first; the callback is then handed to
            // AsyncRunner.execute rather than called directly.
            AsyncRunner.execute(() -> notifyAddCoinsSuccess(userCoinCallback, bean));
        }
    }

    private static void notifyAddCoinsSuccess(UserCoinCallback userCoinCallback, UserInfoBean bean) {
        userCoinCallback.onSuccess(bean);
    }

    private static void onAddCoinsError(UserCoinCallback userCoinCallback, VolleyError error) {
        // Carries the error message, unlike the code 13 posted by onSignInError.
        EventBus.getDefault().post(new UserInfoEvent(13, error.getMessage()));
        if (userCoinCallback != null) {
            AsyncRunner.execute(() -> notifyAddCoinsError(userCoinCallback, error));
        }
    }

    private static void notifyAddCoinsError(UserCoinCallback userCoinCallback, VolleyError error) {
        userCoinCallback.onError(error.getMessage());
    }

    /**
     * Takes no caller callback; the outcome is reported only through events 22 and 23.
     */
    public void subtractCoins(int type, int coinCount, String reason) {
        EventBus.getDefault().post(new UserInfoEvent(21));
        userCoinApi.subtractCoin(type, coinCount, reason
                , this::onSubtractCoinsResponse
                , UserInfoManager::onSubtractCoinsError);
    }

    private void onSubtractCoinsResponse(JSONObject response) {
        UserInfoBean info = JSON.parseObject(response.toString(), UserInfoBean.class);
        setUserInfo(info);
        EventBus.getDefault().post(new UserInfoEvent(22, info));
    }

    private static void onSubtractCoinsError(VolleyError error) {
        EventBus.getDefault().post(new UserInfoEvent(23));
    }

    public void signIn(SceneAdPath adPath) {
        EventBus.getDefault().post(new UserInfoEvent(11));
        // A count of 0 makes addCoin omit coinCount, so the body holds only businessType 10036 and
        // this reason.
        userCoinApi.addCoin(10036, 0, "记点点首次签到"
                , response -> onSignInResponse(adPath, response)
                , UserInfoManager::onSignInError);
    }

    private void onSignInResponse(SceneAdPath adPath, JSONObject response) {
        UserInfoBean bean = JSON.parseObject(response.toString(), UserInfoBean.class);
        setUserInfo(bean);

        EventBus.getDefault().post(new UserInfoEvent(12, bean));
        // Event 12 is posted either way; the dialog below opens only when the reply parsed and
        // awardCoin is positive.
        if (bean == null || bean.getAwardCoin() <= 0) {
            return;
        }

        // The dialog comes from the ISupportService found through ServiceManager. It receives the
        // award, its time value and the ad path passed to signIn.
        ISupportService api = ServiceManager.getService(ISupportService.class);
        api.openJddDialog(context, bean.getAwardCoin(), bean.getAwarDtime(), adPath);
    }

    private static void onSignInError(VolleyError error) {
        EventBus.getDefault().post(new UserInfoEvent(13));
    }

}
