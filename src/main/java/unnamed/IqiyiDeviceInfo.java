/*
 * Supplies device identifiers to the iQiyi SDK through its QyCustomMade hooks. The Android id and
 * IMEI come from the host SDK's helpers and the OAID from its MDID info, while both
 * phone-identifier permission flags report false.
 */
package unnamed;

import android.content.Context;

import com.mcto.sspsdk.QyCustomMade;
import com.xmiles.sceneadsdk.adcore.core.MdidInfo;
import com.xmiles.sceneadsdk.adcore.core.SceneAdSdk;
import com.xmiles.sceneadsdk.base.net.DeviceParams;
import com.xmiles.sceneadsdk.base.utils.device.Machine;

/**
 * 爱奇艺sdk获取设备信息
 */
public final class IqiyiDeviceInfo extends QyCustomMade {
    private final Context appContext;

    public IqiyiDeviceInfo(Context appContext) {
        // Keeps only the application context, so an Activity passed in is not retained.
        this.appContext = appContext.getApplicationContext();
    }

    @Override
    public String getDevAndroidId() {
        return DeviceParams.getAndroidId(appContext);
    }

    @Override
    public String getDevImei() {
        return Machine.getIMEI(appContext);
    }

    @Override
    public boolean isCanUsePhoneIMEI() {
        return false;
    }

    @Override
    public boolean isCanUsePhoneAndroidId() {
        return false;
    }

    @Override
    public String getOaid() {
        MdidInfo mdidInfo = SceneAdSdk.getMdidInfo();
        // Falls back to the parent's OAID when no MDID info is available.
        return mdidInfo == null ? super.getOaid() : mdidInfo.getOaid();
    }
}
