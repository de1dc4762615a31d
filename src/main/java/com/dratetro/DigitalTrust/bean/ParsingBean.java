package com.dratetro.DigitalTrust.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Server answer {code, msg, data}: the gesture-password check (data holds the new token and the
 * account's permissions) and the seal-use count update (code and msg only).
 */
public class ParsingBean implements Serializable {

    private String code;
    private String msg;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private String token;
        private List<String> permissions;

        public String getToken() {
            return token;
        }

        public List<String> getPermissions() {
            return permissions;
        }
    }
}
