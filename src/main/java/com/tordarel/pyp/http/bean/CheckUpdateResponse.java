/*
 * Read-only holder of the update-check answer; with no setters, its fields are filled only by
 * reflection-based parsing such as the Gson call in HttpClient.
 */
package com.tordarel.pyp.http.bean;

/**
 * Answer to the update check: whether a newer version exists and, if so, its details.
 */
public class CheckUpdateResponse {

    private boolean updateFlag;
    /**
     * Null when the answer has no config object, so check it before reading the details.
     */
    private Config config;

    public boolean isUpdateFlag() {
        return updateFlag;
    }

    public Config getConfig() {
        return config;
    }

    /**
     * The newer version: name, change notes, 1 when the update may not be skipped, APK address.
     */
    public static class Config {
        private String versionName;
        private String description;
        /**
         * Compare with 1; a missing key leaves 0, which reads as optional.
         */
        private int forceUpdate;
        private String downUrl;

        public String getVersionName() {
            return versionName;
        }

        public String getDescription() {
            return description;
        }

        public int getForceUpdate() {
            return forceUpdate;
        }

        public String getDownUrl() {
            return downUrl;
        }
    }
}
