/*
 * Builds the common request header map from device, channel, version, push and ad-SDK identifiers,
 * plus both user groups. buildSignedBody then puts that map under "phead" in a JSON body. It adds
 * a millisecond timestamp and a sign computed over the product number, Android ID, timestamp and a
 * key from SignKeys.
 */
package com.base.util

import com.base.DeviceIdStore
import com.base.channel.ChannelInfo
import com.base.channel.ChannelObtain
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.xmiles.sceneadsdk.adcore.core.SceneAdSdk
import com.xmiles.sceneadsdk.encode.AESUtils
import unnamed.SignKeys

/**
 * Description: 封装请求参数构建工具
 */
object RequestParams {

    /**
     * 构建公共请求参数
     */
    fun buildParams(): Map<String, Any?> {
        return HashMap<String, Any?>().apply {
            put("access_token", DeviceIdStore.getAccessToken())
            put("pversion", "103")
            // Only this field is blanked during market audit. signatureD and the sign string still
            // read the Android ID.
            put("phoneid", if (ChannelInfo.isMarketAudit) "" else DeviceUtil.getAndroidId(DeviceIdStore.getContext()))
            put("cversion", ChannelObtain.getVersionCode())
            put("cversionname", ChannelObtain.getVersionName())
            put("channel", ChannelInfo.getChannel())
            put("lang", DeviceUtil.getSystemLanguage())
            put("dpi", DeviceUtil.getPhoneResolution(DeviceIdStore.getContext()))
            put("sys", DeviceUtil.getSystemVersion())
            put("phone", DeviceUtil.getSystemModel())
            put("gt_cid", DeviceIdStore.getGtCid())
            put("gt_type", DeviceIdStore.getGtType())
            put("platform", "android")
            // Both group values come from AbUserGroup's caches, so every call after the first
            // sends the same groups.
            put("ab_user_type", AbUserGroup.getAbGroup(DeviceIdStore.getContext()))
            put("eight_user_type", AbUserGroup.getEightGroup(DeviceIdStore.getContext()))
            put("brand", DeviceUtil.getDeviceBrand())
            put("prdid", ChannelObtain.getChannelNo())
            put("oaid", SceneAdSdk.getMdidInfo().oaid ?: "")
            put("shumeng_query_id", SceneAdSdk.getMdidInfo().cdid ?: "")
            val imei = DeviceIdStore.getImei()
            // The IMEI read above is sent only in encrypted form, as signatureI. The plain field
            // is always empty.
            put("imei", "")
            put("scene_sdk_uuid", DeviceIdStore.getSceneSdkUuid())
            // 添加加密的IMEI和Android ID
            try {
                // If encryption throws, entries already put stay in place and the map is still
                // returned. So signatureI can be present while signatureD is missing.
                put("signatureI", AESUtils.encrypt(imei))
                put("signatureD", AESUtils.encrypt(DeviceUtil.getAndroidId(DeviceIdStore.getContext())))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 构建带签名和 phead 的 JSON 请求体
     */
    fun buildSignedBody(): JsonObject {
        val bodyJson = JsonObject()

        try {
            // If this fails, the body has no phead, but timestamp and sign are still added.
            bodyJson.add("phead", Gson().toJsonTree(buildParams()))
        } catch (e: Exception) {
        }

        // 添加 sign + timestamp
        val timestamp = System.currentTimeMillis()
        // Fields are joined in a fixed order as prdId=P&phoneId=ID&timestamp=T&key=K. The same T
        // is sent as the timestamp property, so both come from the one reading above.
        val signStr = "prdId=${ChannelObtain.getChannelNo()}&phoneId=${DeviceUtil.getAndroidId(DeviceIdStore.getContext())}&timestamp=$timestamp&key=${SignKeys.getKey()}"
        bodyJson.addProperty("timestamp", timestamp.toString())
        bodyJson.addProperty("sign", SignUtils.sign(signStr))

        return bodyJson
    }
}
