/*
 * Loads a Mobvista banner into an MBBannerView sized to the host container's inner width, forwards
 * its load, impression, click and close callbacks to the shared IAdListener, and attaches the view
 * to that container on show. requestMobvistaAd builds and configures the view, then loads either
 * plainly or from the bid token. doShow must follow it, since it does nothing while bannerView is
 * null. Two flags keep a load failure from being reported after a success or more than once, and
 * lifecycle and destroy calls are passed on to the view.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.BannerSize;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.xmiles.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.xmiles.sceneadsdk.adcore.ad.source.AdSource;
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams;
import com.xmiles.sceneadsdk.adcore.core.IAdListener;
import com.xmiles.sceneadsdk.adcore.global.AdSourceType;
import com.xmiles.sceneadsdk.adcore.utils.graphics.PxUtils;
import com.xmiles.sceneadsdk.base.utils.log.LogUtils;

import java.lang.ref.WeakReference;

public class BannerAdLoader extends MobvistaBaseLoader {

    /**
     * Set on the first reported failure, so later onLoadFailed callbacks from the same view do not
     * call loadNext or loadFailStat again.
     */
    private boolean loadFailed;
    /**
     * Once true, every later failure callback is ignored, so a failure arriving after a successful
     * load does not trigger loadNext.
     */
    private boolean bannerLoaded;

    private MBBannerView bannerView;

    public BannerAdLoader(Context context, AdSource sourceConfig
            , PositionConfigBean.PositionConfigItem positionConfigItem
            , IAdListener adListener, AdWorkerParams adWorkerParams, String supplier) {
        super(context, sourceConfig, positionConfigItem, adListener, adWorkerParams, supplier);
    }

    @Override
    protected void requestMobvistaAd() {
        // Fallback width used when there is no container or it has not been measured yet. getWidth
        // returns 0 before layout, so a width-0 container with no padding gives containerWidth 0
        // and the 320 stays.
        int width = 320;
        if (params != null && params.getBannerContainer() != null) {
            ViewGroup bannerContainer = params.getBannerContainer();
            // Inner width in pixels. For example, a container 1080 wide with 30 padding on each
            // side gives 1020, which is then converted with PxUtils.px2dip before it goes into
            // BannerSize.
            int containerWidth = bannerContainer.getWidth() - bannerContainer.getPaddingLeft() - bannerContainer.getPaddingRight();
            if (containerWidth > 0) {
                width = PxUtils.px2dip(containerWidth);
            }
        }

        // 自定义BannerSize
        bannerView = new MBBannerView(context);
        // Only the width argument depends on the container; the other two values are fixed, and
        // the 45 matches the dip2px(45) layout height below.
        BannerSize bannerSize = new BannerSize(5, width, 45);
        bannerView.init(bannerSize, portionId, portionId2);
        // The view fills its parent horizontally, while its height is fixed to 45 converted
        // through dip2px, the same height as the requested size.
        bannerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PxUtils.dip2px(45)));
        bannerView.setRefreshTime(15);
        bannerView.setAllowShowCloseBtn(true);

        bannerView.setBannerAdListener(new BannerAdListener() {
            @Override
            public void onLoadFailed(MBridgeIds newMBridgeIds, String message) {
                LogUtils.logi(AD_LOG_TAG, "MobvistaLoader4 onLoadFailed: " + message);
                // Reports a failure only if no success and no earlier failure were seen. Because
                // loadFailed is set after the calls, loadNext and loadFailStat run at most once
                // per loader.
                if (!bannerLoaded && !loadFailed) {
                    LogUtils.logi(AD_LOG_TAG, "MobvistaLoader4 loadNext: " + message);
                    loadNext();
                    loadFailStat(message);
                    loadFailed = true;
                }
            }

            @Override
            public void onLoadSuccessed(MBridgeIds newMBridgeIds) {
                LogUtils.logi(AD_LOG_TAG, "MobvistaLoader4 onLoadSuccessed ");
                bannerLoaded = true;
                // Resets the inherited click and show-notified flags on each successful load, so
                // state from an earlier ad does not carry over.
                mIsClick = false;
                mIsNotifyShowEvent = false;

                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onLogImpression(MBridgeIds newMBridgeIds) {
                LogUtils.logi(AD_LOG_TAG, "MobvistaLoader4 : onAdShowed");
                if (adListener != null) {
                    adListener.onAdShowed();
                }
                // Called on every impression callback, after the host listener has been told the
                // ad showed.
                reportWinNotice();
            }

            @Override
            public void onClick(MBridgeIds newMBridgeIds) {
                LogUtils.logi(AD_LOG_TAG, "MobvistaLoader4 onClick ");
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }

            @Override
            public void onLeaveApp(MBridgeIds newMBridgeIds) {

            }

            @Override
            public void showFullScreen(MBridgeIds newMBridgeIds) {

            }

            @Override
            public void closeFullScreen(MBridgeIds newMBridgeIds) {

            }

            @Override
            public void onCloseBanner(MBridgeIds newMBridgeIds) {
                LogUtils.logi(AD_LOG_TAG, "MobvistaLoader4 onCloseBanner");
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        });

        // A null or empty bidToken means a plain load; otherwise the view loads from that token.
        if (TextUtils.isEmpty(bidToken)) {
            bannerView.load();
        } else {
            bannerView.loadFromBid(bidToken);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bannerView != null) {
            bannerView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bannerView != null) {
            bannerView.onPause();
        }
    }

    @Override
    protected AdSourceType getAdSourceType() {
        return AdSourceType.BANNER;
    }

    @Override
    protected void doShow(Activity activity) {
        // Adds the view only when it has no parent yet, because ViewGroup.addView throws for a
        // child that already has one; a repeated show call is therefore a no-op. The SDK gets only
        // a weak reference to the activity, so it can host its dialogs without keeping the
        // activity alive.
        if (bannerView != null && bannerView.getParent() == null && params != null && params.getBannerContainer() != null) {
            MBridgeSDKFactory.getMBridgeSDK().updateDialogWeakActivity(new WeakReference<>(activity));
            params.getBannerContainer().addView(bannerView);
        }
    }

    @Override
    public boolean isSupportCache() {
        // Caching and preloading are allowed only when the base class holds an activity.
        return mActivity != null;
    }

    @Override
    public boolean isSupportPreLoad() {
        return mActivity != null;
    }

    @Override
    public void destroy() {
        super.destroy();
        if (bannerView != null) {
            // Detaches the view from its container before releasing it, so the host layout no
            // longer holds a released view.
            if (bannerView.getParent() != null) {
                ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            }
            bannerView.release();
        }
    }

}
