/*
 * Obtains and caches a game token for the cmcp channel, which requires an account token from
 * AccountManager. getGameToken returns the cached token at once and calls requestGameToken when
 * that token is empty, or when no success has been recorded or the last one is over an hour old.
 * requestGameToken sends the account token, saves the result through float_ and records the time
 * of success. On failure it reports an event and retries up to three more times through
 * retryGameToken.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import com.cmcm.cmgame.bean.GameTokenBean;
import com.cmcm.cmgame.bean.ResponseBean;
import com.cmcm.cmgame.bean.TokenGetBean;
import com.cmcm.cmgame.do__2;
import com.cmcm.cmgame.report.goto_;
import com.cmcm.cmgame.utils.case_;
import com.cmcm.cmgame.utils.float_;
import com.cmcm.cmgame.utils.native_;
import com.cmcm.cmgame.utils.switch_;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class GameTokenManager {
    /**
     * Counts retries since the last success; it goes back to 0 on success or when the limit is
     * reached.
     */
    private static int retryCount = 0;
    /**
     * Written only after a successful response, so failed attempts leave shouldRefresh returning
     * true.
     */
    private static long lastRequestTime = 0;   // 上次请求令牌的时间戳

    /**
     * Returns null after asking AccountManager to log in when there is no account token. Otherwise
     * it returns the token cached now even if a refresh was just started, so a new token shows up
     * only on a later call.
     */
    public static String getGameToken() {
        String token = null;
        String token1 = AccountManager.getInstance().getToken();
        if (TextUtils.isEmpty(token1)) {
            AccountManager.getInstance().login();
            return token;
        }

        String token2 = float_.do__4("cmcp", null);
        // The stored expiry is read here only for the log line and plays no part in the refresh
        // decision.
        long expireTimem = float_.if__6("cmcp-expire-time", 0L);
        long curTimeSecond = System.currentTimeMillis() / 1000;
        Log.d("gamesdk_token", "getGameToken isLogin: " + AccountManager.getInstance().isLogin()
                + " hasGameToken: " + !TextUtils.isEmpty(token2) + " expireTime: " + expireTimem
                + " curTimeSecs: " + curTimeSecond);
        if (TextUtils.isEmpty(token2) || shouldRefresh()) {
            requestGameToken();    // 请求拿令牌
        }
        return token2;
    }

    /**
     * True before the first success, when lastRequestTime is 0, or once more than 3600000 ms have
     * passed. For example, a success 61 minutes ago gives 3660000 > 3600000, so it returns true.
     */
    private static boolean shouldRefresh() {
        long curTs = System.currentTimeMillis();
        if (lastRequestTime == 0) return true;
        return (curTs - lastRequestTime) > TimeUnit.HOURS.toMillis(1);    // 超过一个小时则重试获取游戏令牌
    }

    /**
     * With no account token this only logs; otherwise it schedules the request task.
     */
    public static void requestGameToken() {
        String savedGameToken = float_.do__4("cmcp", "");  // 缓存的游戏令牌
        long expireTime = float_.if__6("cmcp-expire-time", -1);
        long curTimeSecond = System.currentTimeMillis() / 1000;
        String token = AccountManager.getInstance().getToken();
        // True when the saved expiry lies more than 2592000 seconds after now, for example expiry
        // = now + 2600000. With no saved expiry, the default -1 makes it false. The value is only
        // logged.
        boolean isTempGameToken = expireTime - 2592000L > curTimeSecond;
        if (TextUtils.isEmpty(token)) {
            Log.d("gamesdk_token", "requestH5GameToken token is null" +
                    " and isTempGameToken: " + isTempGameToken
                    + " hasSavedGameToken: " + !TextUtils.isEmpty(savedGameToken));
            return;
        }
        native_.do__3(new native_.do_() {
            @Override
            public void run() {
                TokenGetBean bean = new TokenGetBean();
                bean.setApp_id(do__2.class__2().do__3());
                bean.setToken(token);
                // Only the cmcp channel is requested, and the reply's data map is read under that
                // same key.
                List<String> ids = new ArrayList<>();      // 渠道ID
                ids.add("cmcp");
                bean.setChannel_id(ids);
                String requestBody = case_.do__5(bean);
                String tokenUrl = ApiUrls.getTokenUrl();       // 游戏令牌的url
                try {
                    Log.d("gamesdk_token", "getTokenUrl: " + tokenUrl);
                    String response = switch_.do__3(tokenUrl, null, requestBody);
                    // 解析结果
                    ResponseBean response2 = (ResponseBean) case_.do__4(
                            new TypeToken<ResponseBean>() {
                            }, response);
                    // Each of the three failure outcomes is reported with its own code and
                    // followed by a retry: 1 for an unsuccessful response, 2 for success without a
                    // cmcp entry and 3 for an exception.
                    if (response2 != null && response2.isSuccess()) {
                        GameTokenBean userTokenBean = null;
                        Map<String, GameTokenBean> data = response2.getData();
                        if ( data != null) userTokenBean = data.get("cmcp");
                        if (userTokenBean != null) {
                            String gameToken = userTokenBean.getGame_token();   // 令牌
                            long expireTimeSecond = userTokenBean.getExpire_time();

                            // 保存令牌
                            Log.d("gamesdk_token", "saveGameTokenToLocal isTempGameToken: " + isTempGameToken
                                    + " hasGameToken: " + !TextUtils.isEmpty(gameToken)
                                    + " expire_time: " + expireTimeSecond);
                            saveGameToken(userTokenBean);
                            // Only a saved token restarts the one-hour window and clears the retry
                            // count.
                            lastRequestTime = System.currentTimeMillis();
                            retryCount = 0;
                        } else {
                            Log.d("gamesdk_token", "initGameAccountInfo fail response: " + response);
                            new goto_().do__12(3, 2,
                                    "请求到的数据为空");
                            retryGameToken();
                        }
                    } else {
                        Log.d("gamesdk_token", "initGameAccountInfo fail2 response: " + response);
                        // 重试
                        retryGameToken();
                        new goto_().do__12(3, 1,
                                "请求失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("gamesdk_token", "initGameAccountInfo fail3 e: " + e.getMessage());
                    // 重试
                    retryGameToken();
                    new goto_().do__12(3, 3,
                            "请求异常");
                }
            }

            @Override
            public String do__3() {
                return "initGameAccountInfo";
            }
        });
    }


    // 重试请求令牌
    private static void retryGameToken() {
        // Allows three retries after the first failure, so one chain makes at most four requests.
        // The fourth failure resets the count to 0, so a later request starts a new chain.
        if (retryCount < 3 ) {
            retryCount++;
            requestGameToken();
        } else {
            retryCount = 0;
        }
    }

    // 保存令牌
    private static void saveGameToken(GameTokenBean bean) {
        // Stores the token and expiry exactly as the bean holds them; the only check is for a null
        // bean.
        if (bean == null) return;
        float_.if__4("cmcp", bean.getGame_token());
        float_.do__6("cmcp-expire-time", bean.getExpire_time());
    }
}
