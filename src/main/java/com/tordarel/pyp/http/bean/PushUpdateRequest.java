/*
 * Request body holding a Data payload next to two int fields, shandle and handle. Data carries the
 * common request header, a type, a client id and a logout token. The constructor builds Data from
 * its arguments and the header that AppContext returns at that moment, then sets both ints to
 * zero. Every field can be replaced later through its setter.
 */
package com.tordarel.pyp.http.bean;

import com.tordarel.pyp.AppContext;
import com.tordarel.pyp.http.header.RequestHeader;

public class PushUpdateRequest {

    private Data data;
    private int shandle;
    private int handle;

    public PushUpdateRequest(int type, String cId, String logoutToken) {
        // The header is fetched from AppContext each time a request is built, not passed in by the
        // caller.
        data = new Data(AppContext.Companion.getRequestHeader(), type, cId, logoutToken);
        shandle = 0;
        handle = 0;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public int getShandle() {
        return shandle;
    }

    public void setShandle(int shandle) {
        this.shandle = shandle;
    }

    public int getHandle() {
        return handle;
    }

    public void setHandle(int handle) {
        this.handle = handle;
    }

    public static class Data {
        private RequestHeader phead;
        private int type;
        private String gtId;
        private String logoutToken;

        public Data(RequestHeader phead, int type, String cId, String logoutToken) {
            this.phead = phead;
            this.type = type;
            // The cId argument is kept as gtId, the name its getter and setter use.
            this.gtId = cId;
            this.logoutToken = logoutToken;
        }

        public RequestHeader getPhead() {
            return phead;
        }

        public void setPhead(RequestHeader phead) {
            this.phead = phead;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getGtId() {
            return gtId;
        }

        public void setGtId(String gtId) {
            this.gtId = gtId;
        }

        public String getLogoutToken() {
            return logoutToken;
        }

        public void setLogoutToken(String logoutToken) {
            this.logoutToken = logoutToken;
        }

    }

}
