/*
 * Wraps a QiNiuResponse payload in a single data field.
 */
package com.tordarel.pyp.http.bean;

public class HttpQiNiuResponse {

    private QiNiuResponse data;

    public QiNiuResponse getData() {
        return data;
    }

    public void setData(QiNiuResponse data) {
        this.data = data;
    }

}
