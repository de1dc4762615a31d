package com.fenmevo.sdk.tools;

import com.alibaba.fastjson.JSONObject;
import com.fenmevo.sdk.common.YxdSDKManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.TreeMap;

public class SignUtil {

    /**
     * Request sign: SHA-256 (upper-case hex) of the non-empty fields as "key=value" sorted by key and
     * joined by "&", followed by "&key=" and the app secret. A "sign" field already present is left out.
     */
    public static String getSign(JSONObject params) {
        StringBuilder text = new StringBuilder();
        for (java.util.Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            if (entry.getValue() == null || "sign".equals(entry.getKey()) || entry.getValue().toString().isEmpty()) {
                continue;
            }
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        text.append("key=").append(YxdSDKManager.getInstance().getAppSecret());
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
