/*
 * Loads an iQiyi roll ad and places its view into the caller's banner container on show.
 * loadAfterInit requests the ad with this object as the callback. onRollAdLoad stores the ad and
 * its view, wires click forwarding and then signals loaded, while onError routes failures through
 * reportLoadFail. doShow depends on rollView having been set by that callback.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.mcto.sspsdk.IQYNative;
import com.mcto.sspsdk.IQyRoll;
import com.mcto.sspsdk.QyAdSlot;
import com.mcto.sspsdk.QySdk;
import com.xmiles.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.xmiles.sceneadsdk.adcore.ad.source.AdSource;
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams;
import com.xmiles.sceneadsdk.adcore.core.IAdListener;
import com.xmiles.sceneadsdk.adcore.global.AdSourceType;
import com.xmiles.sceneadsdk.base.utils.log.LogUtils;

/**
 * 爱奇艺贴片广告加载器
 */

@Deprecated
public final class IqiyiRollLoader extends IqiyiAdLoader implements IQYNative.RollAdListener {

    public IqiyiRollLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adLoaderListener, AdWorkerParams adWorkerParams, String sceneAdId) {
        super(context, adSource, positionConfigItem, adLoaderListener, adWorkerParams, sceneAdId);
    }

    /**
     * Set in onRollAdLoad; stays null until a successful load.
     */
    private View rollView;

    private IQyRoll rollAd;

    @Override
    public void loadAfterInit() {
        // The slot code comes from the portionId field.
        QyAdSlot slot = QyAdSlot.newQyRollAdSlot()
                .adDuration(300)
                .codeId(portionId)
                .build();
        // The result comes back to this object's onRollAdLoad or onError.
        QySdk.getAdClient().createAdNative(context).loadRollAd(slot, this);
    }

    @Override
    public AdSourceType getAdSourceType() {
        // Reported to the framework as a feed source type.
        return AdSourceType.FEED;
    }

    @Override
    public void doShow(Activity activity) {
        // The view is added only if it loaded, has no parent yet and a container was supplied, so
        // a repeated show does not add it twice.
        if (rollView != null && rollView.getParent() == null && params != null && params.getBannerContainer() != null) {
            params.getBannerContainer().addView(rollView);
        }
    }

    @Override
    public void onError(int i) {
        LogUtils.logd(AD_LOG_TAG, "onRollAdLoad: 广告请求出错, code: " + i);
        reportLoadFail(i, null);
    }

    @Override
    public void onRollAdLoad(IQyRoll iQyRoll) {
        if (iQyRoll == null) {
            // A null ad is handled as error code -1, which getErrorMessage maps to the
            // unknown-error text.
            onError(-1);
            return;
        }
        LogUtils.logd(AD_LOG_TAG, "onRollAdLoad: 广告请求成功");
        rollAd = iQyRoll;
        // Only clicks are forwarded to adListener; the other playback callbacks are empty.
        rollAd.setRollInteractionListener(new IQyRoll.IRollAdInteractionListener() {
            @Override
            public void onAdStart(int totalIndex) {

            }

            @Override
            public void onAdComplete(int finishIndex) {

            }

            @Override
            public void onAdError(int code) {

            }

            @Override
            public void onAdSkipped() {

            }

            @Override
            public void onAllComplete() {

            }

            @Override
            public void onAdClick(int clickIndex, String url) {
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }
        });
        // The view is stored before onAdLoaded, so doShow can attach it as soon as the listener
        // reacts.
        rollView = rollAd.getRollView();
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    @Override
    public void destroy() {
        // Releases the SDK ad and clears the reference before the parent cleanup runs.
        if (rollAd != null) {
            rollAd.destroy();
            rollAd = null;
        }
        super.destroy();
    }
}
