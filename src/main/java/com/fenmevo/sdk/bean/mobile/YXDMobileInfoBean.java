package com.fenmevo.sdk.bean.mobile;

/**
 * Where and as whom the mobile SDK talks to its server.
 */
public class YXDMobileInfoBean {
    private String userId;
    private String serverUrl;
    private String token;

    public String getUserId() {
        return userId;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getToken() {
        return token;
    }
}
