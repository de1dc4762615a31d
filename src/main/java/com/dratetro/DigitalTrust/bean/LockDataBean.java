/*
 * Holds a login name, a gesture password and a facility id as plain strings, each null until
 * assigned, with no checks between them.
 */
package com.dratetro.DigitalTrust.bean;

import java.io.Serializable;

/**
 * description：手势密码bean
 */

public class LockDataBean implements Serializable {
    private String loginName;
    /**
     * gesturePassword and facilityId are public, so they can be written directly as well as
     * through their setters.
     */
    public String gesturePassword;

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getGesturePassword() {
        return gesturePassword;
    }

    public void setGesturePassword(String gesturePassword) {
        this.gesturePassword = gesturePassword;
    }

    public String facilityId;

    public String getFacilityId() {
        return facilityId;
    }

    public void setFacilityId(String facilityId) {
        this.facilityId = facilityId;
    }
}
