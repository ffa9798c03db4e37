/*
 * Wraps the account service's HTTP endpoints for login, user info, WeChat binding and field
 * updates. Each call goes through the inherited requestBuilder with the caller's Volley listeners.
 * Every URL comes from getNewUrl, which joins the account host, the function name and a path
 * constant, so all four calls share one host and prefix. The methods only fire requests and keep
 * no state; responses go straight to the listeners.
 */
package unnamed;

import android.content.Context;

import com.android.volley.Response;
import com.xmiles.sceneadsdk.base.net.BaseNetModel;
import com.xmiles.sceneadsdk.base.net.NetUrlUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信用户信息
 */
public class AccountApi extends BaseNetModel {

    /** 登录 */
    private static final String LOGIN_PATH = "/api/account/login";

    /** 获取用户信息 */
    private static final String USER_INFO_PATH = "/api/account/getUserInfo";

    /** 绑定微信 */
    private static final String BIND_WEIXIN_PATH = "/api/account/bindWeixin";

    /** 更新字段 */
    private static final String UPDATE_FIELDS_PATH = "/api/account/updateFields";

    /**
     * Protected, so instances come from this package or from subclasses, as WxAccountManager does.
     */
    protected AccountApi(Context context) {
        super(context);
    }

    @Override
    protected String getNewUrl(String urlPath) {
        // Targets the account host instead of the base default. For example, LOGIN_PATH becomes a
        // URL built from getAccountHost(), "commerce_account_service" and "/api/account/login".
        return NetUrlUtils.buildUrl(NetUrlUtils.getAccountHost(), getFunName(), urlPath);
    }

    @Override
    protected String getFunName() {
        return "commerce_account_service";
    }

    public void bindWeixin(String headImgUrl, String nickName, String openId, String unionId,
                           Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The body carries the four profile fields under fixed keys. A failed put is only printed,
        // so the request is still sent with whatever keys were added.
        JSONObject params = new JSONObject();
        try {
            params.put("headImgUrl", headImgUrl);
            params.put("nickName", nickName);
            params.put("openId", openId);
            params.put("unionId", unionId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Uses the same builder chain and method code 1 as the other account calls; only the path
        // and body differ.
        requestBuilder().url(getNewUrl(BIND_WEIXIN_PATH))
                .json(params)
                .success(listener)
                .fail(errorListener)
                .method(1)
                .build()
                .request();
    }

    public void getUserInfo(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Sends no JSON body, as login does; the two calls differ only in their path.
        requestBuilder().url(getNewUrl(USER_INFO_PATH))
                .json(null)
                .success(listener)
                .fail(errorListener)
                .method(1)
                .build()
                .request();
    }

    public void login(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        requestBuilder().url(getNewUrl(LOGIN_PATH))
                .json(null)
                .success(listener)
                .fail(errorListener)
                .method(1)
                .build()
                .request();
    }

    /**
     * 更新字段
     */
    public void updateFields(Map<String, String> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){
        // [{"key":"phone","val":""}]
        JSONArray array = new JSONArray();
        // Each map entry becomes one {"key":...,"val":...} object, so {"antiy_id":"x"} yields
        // [{"key":"antiy_id","val":"x"}]. An empty map still sends an empty array, and element
        // order follows the map's iteration order.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("key", entry.getKey());
                jsonObject.put("val", entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(jsonObject);
        }

        // Uses jsonArray rather than json because the body is a top-level array.
        requestBuilder().url(getNewUrl(UPDATE_FIELDS_PATH))
                .jsonArray(array)
                .success(listener)
                .fail(errorListener)
                .method(1)
                .build()
                .request();
    }
}
