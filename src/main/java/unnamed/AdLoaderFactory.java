/*
 * Picks a concrete ad loader for one ad source and one ad position, keyed first on the source's
 * type string and then on the position's integer ad type. Only the "CSJ" source type has cases,
 * and any other source type or any CSJ ad type without a case yields null, so callers must check
 * the result. Each loader receives the same six arguments unchanged, so the context, listener,
 * worker params and download type pass straight into the loader's constructor.
 */
package unnamed;

import android.content.Context;

import com.xmiles.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.xmiles.sceneadsdk.adcore.ad.loader.AdLoader;
import com.xmiles.sceneadsdk.adcore.ad.source.AdSource;
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams;
import com.xmiles.sceneadsdk.adcore.core.IAdListener;

public class AdLoaderFactory {
    /**
     * A null sourceConfig or positionConfig leaves the defaults "" and -1, which match no case, so
     * the method returns null for them. Example: a CSJ source with ad type 7 gets a
     * CsjSplashAdLoader, with 8 a CsjDrawFeedAdLoader, and with 3 it falls to default and ends in
     * null.
     */
    public static AdLoader create(Context context, AdSource sourceConfig, PositionConfigBean.PositionConfigItem positionConfig, IAdListener adListener, AdWorkerParams adWorkerParams, String downloadType) {
        int adType = -1;
        String sourceType = "";
        if (sourceConfig != null) {
            sourceType = sourceConfig.getSourceType();
        }
        if (positionConfig != null) {
            adType = positionConfig.getAdType();
        }
        switch (sourceType) {
            //穿山甲广告源
            case "CSJ":
                // Ad types 3, 9, 10, 11, 13, 14, 18, 19, 22 and 24, and anything below 1 or above
                // 26, have no loader here and fall through to the null return.
                switch (adType) {
                    case 1:
                        return new CsjType1AdLoader(context, sourceConfig, positionConfig, adListener, adWorkerParams, downloadType);
                    case 2:
                        return new CsjType2AdLoader(context, sourceConfig, positionConfig, adListener, adWorkerParams, downloadType);
                    case 4:
                        return new CsjType4AdLoader(context, sourceConfig, positionConfig, adListener, adWorkerParams, downloadType);
                    case 5:
                        return new CsjType5AdLoader(context, sourceConfig, positionConfig, adListener, adWorkerParams, downloadType);
                    case 6:
                        return new CsjType6AdLoader(context, sourceConfig, positionConfig, adListener, adWorkerParams, downloadType);
                    case 7:
                        return new CsjSplashAdLoader(context, sourceConfig, positionConfig, adListener, adWorkerParams, downloadType);
                    case 8:
                        return new CsjDrawFeedAdLoader(context, sourceConfig, positionConfig, adListener, adWorkerParams, downloadType);
                    case 12:
                        return new CsjType12AdLoader(context, sourceConfig, positionConfig, adListener, adWorkerParams, downloadType);
                    case 15:
                        return new CsjType15AdLoader(context, sourceConfig, positionConfig, adListener, adWorkerParams, downloadType);
                    case 16:
                        return new CsjType16AdLoader(context, sourceConfig, positionConfig, adListener, adWorkerParams, downloadType);
                    case 17:
                        return new CsjType17AdLoader(context, sourceConfig, positionConfig, adListener, adWorkerParams, downloadType);
                    case 20:
                        return new CsjType20AdLoader(context, sourceConfig, positionConfig, adListener, adWorkerParams, downloadType);
                    case 21:
                        return new CsjType21AdLoader(context, sourceConfig, positionConfig, adListener, adWorkerParams, downloadType);
                    case 23:
                        return new CsjType23AdLoader(context, sourceConfig, positionConfig, adListener, adWorkerParams, downloadType);
                    case 25:
                        return new CsjType25AdLoader(context, sourceConfig, positionConfig, adListener, adWorkerParams, downloadType);
                    case 26:
                        return new CsjType26AdLoader(context, sourceConfig, positionConfig, adListener, adWorkerParams, downloadType);
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        // Reached for a non-CSJ source, a missing config or an unsupported ad type; no error is
        // raised, so null is the only failure signal.
        return null;
    }
}
