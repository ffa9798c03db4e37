/*
 * Base for iQiyi ad loaders. It sets a per-placement log tag and turns an iQiyi error code and
 * optional message into a failure record before moving to the next ad source. Subclasses call
 * reportLoadFail from their error callbacks, often with a null message, so the stock text for the
 * code is used.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.xmiles.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.xmiles.sceneadsdk.adcore.ad.loader.AdLoader;
import com.xmiles.sceneadsdk.adcore.ad.source.AdSource;
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams;
import com.xmiles.sceneadsdk.adcore.core.IAdListener;

public abstract class IqiyiAdLoader extends AdLoader {
    public IqiyiAdLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adLoaderListener, AdWorkerParams adWorkerParams, String sceneAdId) {
        super(context, adSource, positionConfigItem, adLoaderListener, adWorkerParams, sceneAdId);
        // The tag includes the scene ad id, so logs from different placements can be told apart.
        AD_LOG_TAG = "iqiyi_" + sceneAdId;
    }

    /**
     * 上报加载广告失败
     *
     * @param errorCode 错误码
     * @param errorMsg  错误信息
     */
    public final void reportLoadFail(int errorCode, String errorMsg) {
        // Records the failure, then moves on to the next source; for example, code 3 with a null
        // message is recorded as "3-" followed by the code-3 text.
        loadFailStat(errorCode + "-" + getErrorMessage(errorCode, errorMsg));
        loadNext();
    }

    /**
     * 错误信息为空时，根据错误码获得错误信息文字
     *
     * @param errorCode 错误码
     * @param errorMsg  错误信息
     */
    public final String getErrorMessage(int errorCode, String errorMsg) {
        // A non-empty message is returned unchanged. Only a null or empty message is replaced, and
        // codes outside 1 to 6, such as -1, get the unknown-error text.
        if (TextUtils.isEmpty(errorMsg)) {
            switch (errorCode) {
                case 1:
                    errorMsg = "广告请求网络错误";
                    break;
                case 2:
                    errorMsg = "广告数据解析错误";
                    break;
                case 3:
                    errorMsg = "没有广告:1.媒体id，广告位id设置错误2.策略禁止，不允许返回广告";
                    break;
                case 4:
                    errorMsg = "广告素材加载失败";
                    break;
                case 5:
                    errorMsg = "没有广告召回";
                    break;
                case 6:
                    errorMsg = "广告位id无效";
                    break;
                default:
                    errorMsg = "未知错误";
                    break;
            }
        }
        return errorMsg;
    }

}
