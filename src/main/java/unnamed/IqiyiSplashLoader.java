/*
 * Loads an iQiyi splash ad and shows its view in the caller's banner container. loadAfterInit
 * requests the ad with this object as the callback and bestWaiting as the timeout. onSplashAdLoad
 * keeps the ad and its view, while onError and onTimeout report failure through reportLoadFail.
 * doShow sets an interaction listener and then adds the view, and each interaction reaches
 * adListener through AsyncRunner.post rather than inline.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.mcto.sspsdk.IQYNative;
import com.mcto.sspsdk.IQySplash;
import com.mcto.sspsdk.QyAdSlot;
import com.mcto.sspsdk.QyClient;
import com.mcto.sspsdk.QySdk;
import com.xmiles.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.xmiles.sceneadsdk.adcore.ad.source.AdSource;
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams;
import com.xmiles.sceneadsdk.adcore.core.IAdListener;
import com.xmiles.sceneadsdk.adcore.global.AdSourceType;
import com.xmiles.sceneadsdk.base.utils.log.LogUtils;
import com.xmiles.sceneadsdk.iqiyicore.R;

/**
 * 爱奇艺sdk开屏广告加载器
 */
public final class IqiyiSplashLoader extends IqiyiAdLoader implements IQYNative.SplashAdListener {

    /**
     * Set together with splashView, only when the loaded ad has a view.
     */
    private IQySplash splashAd;

    private View splashView;

    public IqiyiSplashLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adLoaderListener, AdWorkerParams adWorkerParams, String sceneAdId) {
        super(context, adSource, positionConfigItem, adLoaderListener, adWorkerParams, sceneAdId);
    }

    @Override
    public void loadAfterInit() {
        // The timeout is bestWaiting narrowed to an int.
        QyAdSlot slot = QyAdSlot.newQySplashAdSlot()
                .supportPreRequest(true)
                .codeId(positionId)
                .splashLogo(R.drawable.sceneadsdk_iqiyi_logo)
                .timeout((int) bestWaiting)
                .build();
        QyClient adClient = QySdk.getAdClient();
        // When no client is available, no request is made.
        if (adClient != null) {
            adClient.createAdNative(context).loadSplashAd(slot, this);
        }
    }

    @Override
    public void doShow(Activity activity) {
        // The listener is set only when the view can actually be attached; the parent check keeps
        // a second show from adding the view twice.
        if (splashAd != null && splashView != null && splashView.getParent() == null && params != null && params.getBannerContainer() != null) {
            splashAd.setSplashInteractionListener(new IQySplash.IAdInteractionListener() {

                @Override
                public void onAdShow() {
                    LogUtils.logd(AD_LOG_TAG, "开屏广告展示");
                    AsyncRunner.post(new Runnable() {
                        @Override
                        public void run() {
                            if (adListener != null) {
                                adListener.onAdShowed();
                            }
                        }
                    });
                }

                @Override
                public void onAdSkip() {
                    LogUtils.logd(AD_LOG_TAG, "开屏广告关闭");
                    AsyncRunner.post(new Runnable() {
                        @Override
                        public void run() {
                            if (adListener != null) {
                                adListener.onAdClosed();
                            }
                        }
                    });
                }

                @Override
                public void onAdClick() {
                    LogUtils.logd(AD_LOG_TAG, "开屏广告点击");
                    AsyncRunner.post(new Runnable() {
                        @Override
                        public void run() {
                            if (adListener != null) {
                                adListener.onAdClicked();
                                // A click is also treated as a close, so adListener receives
                                // onAdClicked followed by onAdClosed.
                                adListener.onAdClosed();
                            }
                        }
                    });
                }

                @Override
                public void onAdTimeOver() {
                    LogUtils.logd(AD_LOG_TAG, "开屏广告展示结束");
                    AsyncRunner.post(new Runnable() {
                        @Override
                        public void run() {
                            if (adListener != null) {
                                // The end of the countdown is reported as video finish, not as a
                                // close.
                                adListener.onVideoFinish();
                            }
                        }
                    });
                }
            });
            params.getBannerContainer().addView(splashView);
        }
    }

    @Override
    public AdSourceType getAdSourceType() {
        return AdSourceType.SPLASH;
    }

    @Override
    public void onError(int i) {
        LogUtils.logd(AD_LOG_TAG, "onSplashAdLoad: 广告请求出错, code: " + i);
        reportLoadFail(i, null);
    }

    @Override
    public void onTimeout() {
        LogUtils.logd(AD_LOG_TAG, "onSplashAdLoad: 广告请求超时了");
        // Timeouts use code -1 with an explicit message, so the record reads "-1-广告请求超时了" rather
        // than the unknown-error text.
        reportLoadFail(-1, "广告请求超时了");
    }

    @Override
    public void onSplashAdLoad(IQySplash iQySplash) {
        // A load without a splash view counts as error -1, the same as a null ad.
        if (iQySplash != null && iQySplash.getSplashView() != null) {
            LogUtils.logd(AD_LOG_TAG, "onSplashAdLoad: 广告请求成功");
            splashAd = iQySplash;
            splashView = iQySplash.getSplashView();
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        } else {
            onError(-1);
        }
    }
}
