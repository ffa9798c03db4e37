/*
 * Sends coin requests for the current user to the core service: a balance read, an add and a
 * subtract. Each method builds a JSON body and hands it to the inherited requestBuilder with the
 * caller's listeners. Any exception during setup is caught and logged instead of thrown. URLs come
 * from the inherited getUrl, keyed by the function name below.
 */
package unnamed;

import android.content.Context;

import com.android.volley.Response;
import com.xmiles.sceneadsdk.base.net.BaseNetModel;
import com.xmiles.sceneadsdk.base.utils.log.LogUtils;

import org.json.JSONObject;

public class UserCoinApi extends BaseNetModel {
    /**
     * Holds the runtime simple class name, so a subclass logs under its own name.
     */
    private final String TAG = this.getClass().getSimpleName();

    public UserCoinApi(Context context) {
        super(context);
    }

    @Override
    protected String getFunName() {
        return "scenead_core_service";
    }

    public void getUserCoin(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The body is an empty JSON object, sent with method code 0, unlike the other two calls.
        String url = getUrl("/api/userCoin");
        try {
            JSONObject params = new JSONObject();
            requestBuilder()
                    .url(url)
                    .json(params)
                    .success(listener)
                    .fail(errorListener)
                    .method(0)
                    .build()
                    .request();
        } catch (Exception e) {
            // After a setup exception no request is sent and neither listener is called.
            LogUtils.loge(TAG, e);
            e.printStackTrace();
        }
    }

    public void addCoin(int businessType, int coinCount, String reason, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        String url = getUrl("/api/userCoin/addNew");
        try {
            JSONObject params = new JSONObject();
            params.put("businessType", businessType);
            // coinCount is optional here: a value of 0 or less is left out, so signIn's call with
            // 0 sends only businessType and reason.
            if (coinCount > 0) {
                params.put("coinCount", coinCount);
            }
            params.put("reason", reason);
            requestBuilder()
                    .url(url)
                    .json(params)
                    .success(listener)
                    .fail(errorListener)
                    .method(1)
                    .build()
                    .request();
        } catch (Exception e) {
            LogUtils.loge(TAG, e);
            e.printStackTrace();
        }
    }

    public void subtractCoin(int businessType, int coinCount, String reason, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        String url = getUrl("/api/userCoin/subtract");
        try {
            JSONObject params = new JSONObject();
            params.put("businessType", businessType);
            // Unlike addCoin, this call always sends the count, even when it is zero or negative,
            // and uses method code 2.
            params.put("coinCount", coinCount);
            params.put("reason", reason);
            requestBuilder()
                    .url(url)
                    .json(params)
                    .success(listener)
                    .fail(errorListener)
                    .method(2)
                    .build()
                    .request();
        } catch (Exception e) {
            LogUtils.loge(TAG, e);
            e.printStackTrace();
        }
    }
}
