/*
 * Carries values to the web page and the upload services in one flat bean. DataBean groups its
 * fields by purpose. Each constructor fills one group and leaves the rest null, and the setters
 * fill the others, so one object usually holds only the keys a single answer needs. Every field is
 * a reference or boxed type, so a field never assigned stays null rather than taking a default
 * such as false or 0.
 */
package com.dratetro.DigitalTrust.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Data sent to the web page (the "data" of JsToUtils' {code, msg, data} answers) and to the
 * upload services. Field names are the JSON keys; fields left null are not sent.
 */
public class AndroidToJsListBean implements Serializable {

    /**
     * Java serialization of a DataBean works only while every stored value is serializable too. In
     * particular, the permissions list must be a serializable List implementation, or writing the
     * bean fails with NotSerializableException.
     */
    public static class DataBean implements Serializable {
        // a file (photo or document): suffix, name and Base64 content, front/back flag
        private String suffixName;
        private String fileName;
        private String pic;
        /**
         * Boxed Boolean, so a bean that is not a front/back photo leaves this null; the boolean
         * constructor and setter box the value in.
         */
        private Boolean fileNameType;
        private String annex;
        // a place: address and coordinates
        private String address;
        private String longitude;
        private String latitude;
        // a stored value: type ("1" save, "2" read, "3" version), key, value; a named value
        private String type;
        private String key;
        private String value;
        private String name;
        private String msg;
        // gesture login
        private String loginName;
        private String facilityId;
        private String gesturePassword;
        private String token;
        /**
         * Holds the caller's list itself, not a copy, so later changes to that list show up here.
         */
        private List<String> permissions;
        // uploads and stamping
        private String applyCode;
        private String fileState;
        private String replenishCode;
        private String replenishState;
        private String sealId;
        private String sealName;
        private String sealCode;
        private String fileId;
        private String imgUrl;
        private String isVideo;
        private String electricity;
        private String countNum;
        private String useTime;
        /**
         * Integer, not int, so these counts stay null until their int setters are called.
         */
        private Integer allUsedTimes;
        private Integer batchUsedTimes;
        // app, device and update information
        private String version_number;
        private String device_serialNumber;
        private String versionMessage;
        private String versionUrl1;
        private String deviceId;
        private String deviceName;
        private String osVersion;
        private String detectionDevice;
        private String appName;
        private String deviceModelName;
        private String appBundId;
        private String cid;
        private String deviceType;

        /**
         * Leaves every field null, for beans filled only through the setters.
         */
        public DataBean() {
        }

        /**
         * kind 1: a file (suffix, file name, Base64 content); kind 2: a place (address,
         * longitude, latitude); kind 3: a stored value (type, key, value).
         */
        public DataBean(int kind, String a, String b, String c) {
            // Any other kind, such as 0 or 4, matches no branch and leaves the bean empty, with no
            // error. Example: kind 1 with "jpg", "a.jpg" and the content sets suffixName "jpg",
            // fileName "a.jpg" and pic, and nothing else.
            if (kind == 1) {
                suffixName = a;
                fileName = b;
                pic = c;
            } else if (kind == 2) {
                // Coordinates are stored as the strings given, with no parsing or range check.
                address = a;
                longitude = b;
                latitude = c;
            } else if (kind == 3) {
                // No check is made that a is one of the type codes; any string is stored.
                type = a;
                key = b;
                value = c;
            }
        }

        /**
         * A photo for upload: isFront tells the photo taken before stamping from the one after.
         */
        public DataBean(boolean isFront, String suffixName, String fileName, String pic) {
            // Autoboxed into the Boolean field, so a bean made here always has fileNameType set,
            // true or false.
            this.fileNameType = isFront;
            this.suffixName = suffixName;
            this.fileName = fileName;
            this.pic = pic;
        }

        /**
         * A named value (a found device and its address, a scanned code) with a message.
         */
        public DataBean(String name, String value, String msg) {
            this.name = name;
            this.value = value;
            this.msg = msg;
        }

        /**
         * Same as the three-argument form, with value left null.
         */
        public DataBean(String name, String msg) {
            this.name = name;
            this.msg = msg;
        }

        public void setSuffixName(String suffixName) {
            this.suffixName = suffixName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        /**
         * Takes a primitive, so this setter can set true or false but can never put fileNameType
         * back to null.
         */
        public void setFileNameType(boolean fileNameType) {
            this.fileNameType = fileNameType;
        }

        public void setAnnex(String annex) {
            this.annex = annex;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setLoginName(String loginName) {
            this.loginName = loginName;
        }

        public void setFacilityId(String facilityId) {
            this.facilityId = facilityId;
        }

        public void setGesturePassword(String gesturePassword) {
            this.gesturePassword = gesturePassword;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setPermissions(List<String> permissions) {
            this.permissions = permissions;
        }

        public void setApplyCode(String applyCode) {
            this.applyCode = applyCode;
        }

        public void setFileState(String fileState) {
            this.fileState = fileState;
        }

        public void setReplenishCode(String replenishCode) {
            this.replenishCode = replenishCode;
        }

        public void setReplenishState(String replenishState) {
            this.replenishState = replenishState;
        }

        public void setSealId(String sealId) {
            this.sealId = sealId;
        }

        public void setSealName(String sealName) {
            this.sealName = sealName;
        }

        public void setSealCode(String sealCode) {
            this.sealCode = sealCode;
        }

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public void setIsVideo(String isVideo) {
            this.isVideo = isVideo;
        }

        public void setElectricity(String electricity) {
            this.electricity = electricity;
        }

        public void setCountNum(String countNum) {
            this.countNum = countNum;
        }

        public void setUseTime(String useTime) {
            this.useTime = useTime;
        }

        /**
         * Autoboxed on assignment, so a count of 0 is stored as 0 and stays distinct from an
         * unset, null count.
         */
        public void setAllUsedTimes(int allUsedTimes) {
            this.allUsedTimes = allUsedTimes;
        }

        public void setBatchUsedTimes(int batchUsedTimes) {
            this.batchUsedTimes = batchUsedTimes;
        }

        public void setVersion_number(String version_number) {
            this.version_number = version_number;
        }

        public void setDevice_serialNumber(String device_serialNumber) {
            this.device_serialNumber = device_serialNumber;
        }

        public void setVersionMessage(String versionMessage) {
            this.versionMessage = versionMessage;
        }

        public void setVersionUrl1(String versionUrl1) {
            this.versionUrl1 = versionUrl1;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public void setOsVersion(String osVersion) {
            this.osVersion = osVersion;
        }

        public void setDetectionDevice(String detectionDevice) {
            this.detectionDevice = detectionDevice;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public void setDeviceModelName(String deviceModelName) {
            this.deviceModelName = deviceModelName;
        }

        public void setAppBundId(String appBundId) {
            this.appBundId = appBundId;
        }

        public void setCid(String cid) {
            this.cid = cid;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }
    }
}
