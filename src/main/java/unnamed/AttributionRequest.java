/*
 * Talks to the attribution service: two queries that ask the server whether the install counts as
 * natural traffic, and two reports of user behaviour whose outcome only reaches the log. Every
 * call builds a JSON body, POSTs it to a path under commerce_attribution_service resolved by
 * getUrl with getFunName, and hands the reply either to caller-supplied listeners or to private
 * static methods that only log. Exceptions while building a request are printed and swallowed, so
 * no listener runs in that case.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.xmiles.sceneadsdk.base.net.BaseNetRequest;
import com.xmiles.sceneadsdk.base.net.NetRequest;
import com.xmiles.sceneadsdk.base.net.NetUrlUtils;
import com.xmiles.sceneadsdk.base.utils.device.Machine;
import com.xmiles.sceneadsdk.base.utils.log.LogUtils;

import java.net.URLEncoder;

import org.json.JSONObject;


public class AttributionRequest extends BaseNetRequest {

    public AttributionRequest(Context context) {
        super(context);
    }

    /**
     * 请求渠道商自然量状态
     *
     * @param caller 回调对象
     */
    public void requestNatureChannel(Listener<JSONObject> caller, ErrorListener errorListener) {
        // Builds the same body as prejudgeAttribution, with user agents included only when
        // non-empty and URL-encoded, but sends it through the base class's requestBuilder()
        // instead of NetRequest.builder(mContext).
        String url = getUrl("/api/callback/isNatureChannel");
        try {
            JSONObject body = new JSONObject();

            // ua
            String ua = Machine.getUserAgentWeb();
            String uaHttp = Machine.getUserAgentHttp();
            if (!TextUtils.isEmpty(ua)) {
                body.put("uaWeb", URLEncoder.encode(ua));
            }
            if (!TextUtils.isEmpty(uaHttp)) {
                body.put("uaHttp", URLEncoder.encode(uaHttp));
            }
            requestBuilder()
                    .url(url)
                    .json(body)
                    .success(caller)
                    .fail(errorListener)
                    .method(Request.Method.POST)
                    .build()
                    .request();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 请求渠道商预判断是否为自然量
     */
    public void prejudgeAttribution(Listener<JSONObject> caller, ErrorListener errorListener) {
        // The full request URL is logged at info level under the tag "dev" before the body is
        // built.
        String url = getUrl("/api/predictAttributionNew");
        Log.i("dev", "prejudgeByOaid " + url);
        try {
            JSONObject body = new JSONObject();

            // ua
            String ua = Machine.getUserAgentWeb();
            String uaHttp = Machine.getUserAgentHttp();
            if (!TextUtils.isEmpty(ua)) {
                body.put("uaWeb", URLEncoder.encode(ua));
            }
            if (!TextUtils.isEmpty(uaHttp)) {
                body.put("uaHttp", URLEncoder.encode(uaHttp));
            }
            ((NetRequest) NetRequest.builder(mContext)
                    .url(url)
                    .json(body)
                    .success(caller)
                    .fail(errorListener)
                    .method(Request.Method.POST)
                    .build())
                    .request();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller gets no callback: success logs the code and value that were sent, failure logs
     * the error message, both under the xmscenesdk_net_common_behavior tag. Both are captured by
     * the success lambda so the log echoes exactly what was posted.
     */
    public void reportCommonBehavior(final int code, final String value) {
        String url = getUrl("/api/callback/commonBehavior");
        try {
            JSONObject body = new JSONObject();
            body.put("code", code);
            body.put("value", value);
            requestBuilder()
                    .url(url)
                    .json(body)
                    .success(response -> onCommonBehaviorSuccess(code, value, response))
                    .fail(error ->onCommonBehaviorError(error))
                    .method(Request.Method.POST)
                    .build()
                    .request();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static void onCommonBehaviorSuccess(int code, String value, JSONObject response) {
        LogUtils.logd("xmscenesdk_net_common_behavior", "code：" + code + "，value：" + value + "，通用行为回传调用成功");
    }

    /**
     * If the error carries no message, string concatenation appends the text "null".
     */
    private static void onCommonBehaviorError(VolleyError error) {
        LogUtils.logd("xmscenesdk_net_common_behavior", "通用行为回传失败" + error.getMessage());
    }

    /**
     * Reports one integer behaviour to /api/callback/common; as with reportCommonBehavior, the
     * result only reaches the log under xmscenesdk_net_behavior, so the caller cannot learn
     * whether it succeeded.
     */
    public void reportUserBehavior(final int userBehavior) {
        String url = getUrl("/api/callback/common");
        try {
            JSONObject body = new JSONObject();
            body.put("userBehavior", userBehavior);
            requestBuilder()
                    .url(url)
                    .json(body)
                    .success(response -> onUserBehaviorSuccess(response))
                    .fail(error -> onUserBehaviorError(error))
                    .method(Request.Method.POST)
                    .build()
                    .request();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void onUserBehaviorSuccess(JSONObject response) {
        LogUtils.logd("xmscenesdk_net_behavior", "自定义归因回传调用成功");
    }

    private static void onUserBehaviorError(VolleyError error) {
        LogUtils.logd("xmscenesdk_net_behavior", "自定义归因回传失败" + error.getMessage());
    }

    @Override
    protected String getUrl(String url) {
        String service = NetUrlUtils.getHost();
        return NetUrlUtils.buildUrl(service, getFunName(), url);
    }

    @Override
    protected String getFunName() {
        return "commerce_attribution_service";
    }

}
