/*
 * Maps each deployment tier to the subdomain its two URL getters splice into fixed HTTPS host
 * patterns; the int code is stored alongside.
 */
package com.alibaba.sdk.android.feedback.xblink.endpoint;

public enum ApiEnvironment {
    ONLINE(0, "m"),
    PRE(1, "wapa"),
    DAILY(2, "waptest");

    private int code;
    private String subdomain;

    ApiEnvironment(int code, String subdomain) {
        this.code = code;
        this.subdomain = subdomain;
    }

    public String getApiUrl() {
        // The subdomain goes between fixed host parts, so PRE yields an API host containing
        // "api.wapa.".
        return "https://api." + subdomain + ".taobao.com/rest/api3.do";
    }

    public String getConfigUrl() {
        return "https://h5." + subdomain + ".taobao.com/bizcache/2/windvane/config/";
    }
}
