/*
 * Plain data classes that fastjson maps to and from a bid-request JSON whose keys follow OpenRTB
 * naming (id, imp, cur, device, app, ext). Each @JSONField gives the wire key, so the Java field
 * names can be descriptive while the JSON keys stay short. Nested static classes model the
 * impression with its video slot, the device with its geo and extension data, the app, and
 * request-level extension flags.
 */
package unnamed;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * Holds no logic; callers fill the public fields before serializing.
 */
public class BidRequest {
    @JSONField(name = "id")
    public String requestId;
    @JSONField(name = "app")
    public App app;
    @JSONField(name = "imp")
    public List<Impression> imps;
    @JSONField(name = "device")
    public Device device;
    @JSONField(name = "cur")
    public List<String> currencies;
    @JSONField(name = "ext")
    public BidRequestExt ext;

    public static class Impression {
        @JSONField(name = "id")
        public String id;
        @JSONField(name = "tagid")
        public String tagId;
        @JSONField(name = "bidfloorcur")
        public String bidFloorCurrency;
        /**
         * Stays null when the impression has no video slot, and fastjson skips null fields by
         * default.
         */
        @JSONField(name = "video")
        public Video video;

        public static class Video {
            /**
             * The durations are boxed Integers, so an unset value is omitted. The primitive w and
             * h are always written, as 0 if never set.
             */
            @JSONField(name = "minduration")
            public Integer minDuration;
            @JSONField(name = "maxduration")
            public Integer maxDuration;
            @JSONField(name = "w")
            public int width;
            @JSONField(name = "h")
            public int height;
        }
    }

    public static class Device {
        @JSONField(name = "devicetype")
        public String deviceType;
        /**
         * Defaults to "Android", so callers need not set it.
         */
        @JSONField(name = "os")
        public String os = "Android";
        @JSONField(name = "osv")
        public String osVersion;
        @JSONField(name = "ua")
        public String userAgent;
        @JSONField(name = "ip")
        public String ip;
        @JSONField(name = "ipv6")
        public String ipv6;
        /**
         * Primitive, so it is always serialized, as 0 when unset.
         */
        @JSONField(name = "connectiontype")
        public int connectionType;
        @JSONField(name = "language")
        public String language;
        @JSONField(name = "w")
        public int width;
        @JSONField(name = "h")
        public int height;
        @JSONField(name = "ifa")
        public String ifa;
        @JSONField(name = "make")
        public String make;
        @JSONField(name = "model")
        public String model;
        @JSONField(name = "geo")
        public Geo geo;
        @JSONField(name = "ext")
        public DeviceExt deviceExt;

        public static class DeviceExt {
            @JSONField(name = "android_id")
            public String androidId;
            @JSONField(name = "oaid")
            public String oaid;
            @JSONField(name = "time_zone")
            public String timeZone;
        }

        public static class Geo {
            @JSONField(name = "lat")
            public String latitude;
            /**
             * Named explicitly because the JSON key "long" is a Java keyword and cannot be a field
             * name.
             */
            @JSONField(name = "long")
            public String longitude;
            @JSONField(name = "country")
            public String country;
        }
    }

    public static class App {
        @JSONField(name = "id")
        public String id;
        @JSONField(name = "name")
        public String name;
        @JSONField(name = "bundle")
        public String bundle;
    }

    public static class BidRequestExt {
        @JSONField(name = "buyer_id")
        public String buyerId;
        @JSONField(name = "opensdk_ver")
        public String opensdkVersion;
        /**
         * These flags are boxed, so an unset flag is left out of the JSON rather than sent as
         * false.
         */
        @JSONField(name = "support_splash_zoomout")
        public Boolean supportSplashZoomout;
        @JSONField(name = "wx_installed")
        public Boolean wxInstalled;
        @JSONField(name = "support_h265")
        public Boolean supportH265;
    }
}
