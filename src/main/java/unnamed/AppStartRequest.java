/*
 * Sends the app-start report as a POST to /api/common/appStartNew under commerce_sdk_service, with
 * the web and HTTP user-agent strings in a JSON body. The reply goes straight to the caller's
 * success or error listener.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.xmiles.sceneadsdk.base.net.BaseNetRequest;
import com.xmiles.sceneadsdk.base.net.NetRequest;
import com.xmiles.sceneadsdk.base.net.NetUrlUtils;
import com.xmiles.sceneadsdk.base.utils.device.Machine;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 应用启动请求
 */


public class AppStartRequest extends BaseNetRequest {

    public AppStartRequest(Context context) {
        super(context);
    }


    /**
     * Empty user agents are left out rather than sent blank, and each present one is URL-encoded
     * before being put in the JSON. An exception while building the body or request is only
     * printed, so neither listener runs then.
     */
    public void requestAppStart(Listener<JSONObject> caller, ErrorListener errorListener) {
        String url = getUrl("/api/common/appStartNew");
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

    @Override
    protected String getUrl(String url) {
        String service = NetUrlUtils.getHost();
        return NetUrlUtils.buildUrl(service, getFunName(), url);
    }

    @Override
    protected String getFunName() {
        return "commerce_sdk_service";
    }
}
