/*
 * Response bean carrying one string, originalChannel, through its getter and setter.
 */
package com.tordarel.pyp.http.bean;

public class SetDeviceInfoResponse {

    // 原始渠道
    private String originalChannel;

    public String getOriginalChannel() {
        return originalChannel;
    }

    public void setOriginalChannel(String originalChannel) {
        this.originalChannel = originalChannel;
    }
}
