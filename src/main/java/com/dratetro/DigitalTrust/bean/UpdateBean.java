package com.dratetro.DigitalTrust.bean;

import java.io.Serializable;

/**
 * Parsed answer of the update check (UpdateUtil.parsingUpdateData). version "1" means a newer
 * version exists; msg holds the server's error text when code is not "0".
 */
public class UpdateBean implements Serializable {

    public String code;
    public String version;
    public String versionMessage;
    public String versionUrl1;
    public String newVersion;
    public String updateType;
    public String msg;

    public String getVersionUrl1() {
        return versionUrl1;
    }

    @Override
    public String toString() {
        return "UpdateBean{" +
                "code='" + code + '\'' +
                ", version='" + version + '\'' +
                ", versionMessage='" + versionMessage + '\'' +
                ", versionUrl1='" + versionUrl1 + '\'' +
                ", newVersion='" + newVersion + '\'' +
                ", updateType='" + updateType + '\'' +
                ", msg='" + msg + '\'' +
                '}';
    }
}
