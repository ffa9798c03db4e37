/*
 * Rejects any load of an ad type that is no longer supported: it records a fail stat asking to
 * check the server configuration and passes on to the next loader.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.xmiles.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.xmiles.sceneadsdk.adcore.ad.loader.AdLoader;
import com.xmiles.sceneadsdk.adcore.ad.source.AdSource;
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams;
import com.xmiles.sceneadsdk.adcore.core.IAdListener;

public class UnsupportedAdLoader extends AdLoader {

    public UnsupportedAdLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams params, String appId) {
        super(context, adSource, positionConfigItem, adListener, params, appId);
    }

    @Override
    protected void loadAfterInit() {
        // The fail stat comes before loadNext here, the reverse of the Mobvista failure paths.
        loadFailStat("该广告类型已不支持,请检查服务器配置");
        loadNext();
    }

    /**
     * Loading never succeeds, so there is nothing to show.
     */
    @Override
    protected void doShow(Activity activity) {

    }
}
