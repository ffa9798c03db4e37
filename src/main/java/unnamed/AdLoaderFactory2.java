/*
 * Chooses which ad loader to build for an ad source and a position. The source type string and the
 * configured ad type number together select one loader class, and each loader is built with the
 * same six constructor arguments. Only the "GDT" source type yields a loader. Any other source
 * type, and any GDT ad type outside 3 and 6 to 13, ends in a null return, so callers must handle
 * null.
 */
package unnamed;

import android.content.Context;

import com.xmiles.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.xmiles.sceneadsdk.adcore.ad.loader.AdLoader;
import com.xmiles.sceneadsdk.adcore.ad.source.AdSource;
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams;
import com.xmiles.sceneadsdk.adcore.core.IAdListener;

/**
 * 广告加载器工厂类
 */
public class AdLoaderFactory2 {

    /** 创建广告加载器 */
    public static AdLoader createLoader(Context context,
            AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adLoaderListener,
            AdWorkerParams adWorkerParams, String sceneAdId) {

        // A null source becomes an empty type string, so the equals check below needs no null
        // guard; that string then never matches "GDT".
        String sourceType = adSource != null ? adSource.getSourceType() : "";

        // -1 marks a missing position config; it matches no case and ends in the null return.
        int adType = positionConfigItem != null ? positionConfigItem.getAdType() : -1;
        if (sourceType.equals("GDT")) {
            switch (adType) {
                case 3:
                    return new GdtAdType3Loader(context, adSource, positionConfigItem, adLoaderListener, adWorkerParams, sceneAdId);
                case 6:
                    return new GdtAdType6Loader(context, adSource, positionConfigItem, adLoaderListener, adWorkerParams, sceneAdId);
                case 7:
                    return new GdtAdType7Loader(context, adSource, positionConfigItem, adLoaderListener, adWorkerParams, sceneAdId);
                case 8:
                    return new GdtAdType8Loader(context, adSource, positionConfigItem, adLoaderListener, adWorkerParams, sceneAdId);
                case 9:
                    // Type 9 is served by the interstitial loader rather than by a type-numbered
                    // loader class like the other cases.
                    return new GdtInterstitialLoader(context, adSource, positionConfigItem, adLoaderListener, adWorkerParams, sceneAdId);
                case 10:
                    return new GdtAdType10Loader(context, adSource, positionConfigItem, adLoaderListener, adWorkerParams, sceneAdId);
                case 11:
                    return new GdtAdType11Loader(context, adSource, positionConfigItem, adLoaderListener, adWorkerParams, sceneAdId);
                case 12:
                    return new GdtAdType12Loader(context, adSource, positionConfigItem, adLoaderListener, adWorkerParams, sceneAdId);
                case 13:
                    return new GdtAdType13Loader(context, adSource, positionConfigItem, adLoaderListener, adWorkerParams, sceneAdId);
                default:
                    break;
            }
        }

        // Reached for every non-GDT source and for any GDT ad type with no case above.
        return null;
    }
}
