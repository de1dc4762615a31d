/*
 * Holds a request made of a method string, a callback string and a nested parameter object, plus
 * predicates that sort that request by device type or project. ParamObjBean is a flat Serializable
 * holder of many optional fields. Several of them start at preset strings or numbers, so a freshly
 * constructed instance returns those values instead of null. Three static nested holders carry app
 * keys. Each predicate on the outer class reads paramObj first and then its deviceType or project,
 * and checks both for null at every step. They compare against constants from WisConfg and return
 * false instead of throwing when either value is missing.
 */
package com.dratetro.DigitalTrust.bean;

import com.dratetro.DigitalTrust.app.WisConfg;

import java.io.Serializable;

public class JsToBean implements Serializable {
    private String methods;
    private String callback;
    /**
     * May be null. Every predicate below tests it before touching deviceType or project, so an
     * empty request simply matches nothing.
     */
    private ParamObjBean paramObj;

    /**
     * True when deviceType equals ZGJ_MS, ZGJ or ZGJSJ2 exactly (case-sensitive equals). The &&
     * chain stops at the first failed check, so a null paramObj or a null deviceType gives false
     * without an exception. A deviceType of ZGJ_MS makes both this and isZGJAuto true.
     */
    public boolean isZGJ() {
        return getParamObj() != null && getParamObj().getDeviceType() != null && (getParamObj().getDeviceType().equals(WisConfg.ZGJ_MS) || getParamObj().getDeviceType().equals(WisConfg.ZGJ) || getParamObj().getDeviceType().equals(WisConfg.ZGJSJ2));
    }

    /**
     * Uses the same null-guard chain as isZGJ, matching DEV_QUNJIE or DEV_QUNJIE_M3
     * case-sensitively. A device type that none of these predicates lists makes all of them false.
     */
    public boolean isQunjie() {
        return getParamObj() != null && getParamObj().getDeviceType() != null && (getParamObj().getDeviceType().equals(WisConfg.DEV_QUNJIE) || getParamObj().getDeviceType().equals(WisConfg.DEV_QUNJIE_M3));
    }

    /**
     * Narrower than isZGJ because only ZGJ_MS matches. A true result here therefore always means
     * isZGJ is true as well, while ZGJ or ZGJSJ2 make isZGJ true and this false.
     */
    public boolean isZGJAuto() {
        return getParamObj() != null && getParamObj().getDeviceType() != null && getParamObj().getDeviceType().equals(WisConfg.ZGJ_MS);
    }

    /**
     * Tests deviceType against the single value DEV_HLSD, case-sensitively, with the same null
     * guards as the other device checks.
     */
    public boolean isHLSD() {
        return getParamObj() != null && getParamObj().getDeviceType() != null && getParamObj().getDeviceType().equals(WisConfg.DEV_HLSD);
    }

    /**
     * Unlike the device checks, this reads project rather than deviceType and uses
     * equalsIgnoreCase. For example, a project that differs from WisConfg.PROJECT only in letter
     * case still gives true.
     */
    public boolean isShuZi() {
        return getParamObj() != null && getParamObj().getProject() != null && getParamObj().getProject().equalsIgnoreCase(WisConfg.PROJECT);
    }

    public String getMethods() {
        return methods;
    }

    public void setMethods(String methods) {
        this.methods = methods;
    }

    public String getCallback() {
        return callback;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    public ParamObjBean getParamObj() {
        return paramObj;
    }

    public void setParamObj(ParamObjBean paramObj) {
        this.paramObj = paramObj;
    }

    /**
     * Plain field holder: no method here validates fields or links one to another, so any
     * combination of values can be set. The non-null presets below hold only until a setter or
     * other writer replaces them, and the setters accept null.
     */
    public static class ParamObjBean implements Serializable {

        /**
         * Its accessors are named getUUIDString and setUUIDString, keeping the capitalised field
         * name as it stands.
         */
        private String UUIDString;
        private String mobile;
        private String idCard;
        /**
         * countdownTime, sealCount and videoState are primitive ints, so they read as 0 until set
         * and can never be null.
         */
        private int countdownTime;
        private String redirectUrl;
        private String scope;
        private String sealId;
        /**
         * Boxed Integer, so it is null until set. Unboxing getOnSealType() into an int while it is
         * null throws NullPointerException.
         */
        private Integer onSealType;
        private String color;
        private String alpha;
        private String permanentToken;
        private String msg;
        private String code;
        private String state;
        private String name;
        private String signAuthCode;
        private String businessType;
        /**
         * Starts as an empty string rather than null, so getToken returns "" on an instance whose
         * token was never assigned.
         */
        private String token = "";
        /**
         * Read by the outer class's isShuZi, which compares it ignoring case; null makes that
         * check return false.
         */
        private String project;
        /**
         * getFileType and setFileType pass the array reference straight through without copying.
         * Changes to its elements are therefore seen by every holder of the same reference.
         */
        private String[] fileType;
        private String file;
        private String fileName;
        /**
         * Kept as a String with the preset "10". Any numeric use has to parse it, and nothing here
         * rejects a non-numeric value.
         */
        private String maxSize = "10";
        private String title;
        /**
         * Preset to an empty string, so getMacAddress never returns null unless null is set
         * explicitly.
         */
        private String macAddress = "";
        private String key;
        private String value;
        /**
         * Public, like usedTimes, useTimes, startTime, validTime, deviceFirm, type, result and
         * isStopBatch. Each can be written directly or through its setter, and both paths change
         * the same field.
         */
        public String sealCode;
        private String useSealType;
        /**
         * usedTimes and useTimes are separate ints, both 0 by default. Nothing in this class
         * derives one from the other.
         */
        public int usedTimes;
        public int useTimes;
        private int sealCount;
        public String startTime;
        private int videoState;
        public String validTime;
        /**
         * The accessors keep the underscore: getDevice_serialNumber and setDevice_serialNumber.
         */
        private String device_serialNumber;
        public String deviceFirm;
        public String type;
        /**
         * Exposed as isSecret() and setSecret(boolean), and false by default.
         */
        private boolean isSecret;
        private String ownerCode;
        /**
         * url, id, applyCode and uploadVideo all start as empty strings, so their getters return
         * "" rather than null until set.
         */
        private String url = "";
        private String id = "";
        private String applyCode = "";
        private String uploadVideo = "";
        /**
         * longRangeSign starts as "2", longRangeNum as 10 and remotePush as "2"; these are the
         * values a caller reads when nothing else was assigned.
         */
        private String longRangeSign = "2";
        private int longRangeNum = 10;
        private String remotePush = "2";
        /**
         * Read by the outer class's isZGJ, isQunjie, isZGJAuto and isHLSD, all with case-sensitive
         * equals. A null value makes all four return false.
         */
        private String deviceType;
        /**
         * Presets: ifCross "0", infraredCrossSign "2" and crossTime 0.
         */
        private String ifCross = "0";
        private String infraredCrossSign = "2";
        private int crossTime = 0;
        /**
         * callbackType starts as "0" and interfaceType as "1", both held as strings.
         */
        private String callbackType = "0";
        private String interfaceType = "1";
        private String sealName;
        /**
         * Preset "0", stored as a string.
         */
        private String sealQrcodeDiscern = "0";
        /**
         * A String, not a boolean, preset to an empty string.
         */
        private String success = "";
        private String aspectRatio;
        private String photoType;
        private String isMultiple;
        private String promptMsg;
        /**
         * photoGraph starts as "2" and defaultCamera as "1".
         */
        private String photoGraph = "2";
        private String defaultCamera = "1";
        private String replenishCode;
        /**
         * ifPause and replenishState both start as "2"; replenishCode stays null until set.
         */
        private String ifPause = "2";
        private String replenishState = "2";
        public String result;
        /**
         * Public and false by default, with accessors isStopBatch() and setStopBatch(boolean).
         */
        public boolean isStopBatch = false;
        /**
         * Preset to an empty string.
         */
        private String webSocketUrl = "";
        /**
         * False by default, with accessors isUpdate() and setUpdate(boolean). versionUrl1 and
         * versionMessage stay null until set.
         */
        private boolean isUpdate;
        private String versionUrl1;
        private String versionMessage;
        /**
         * The name is spelled as it stands, and its accessors getCameraSwicth and setCameraSwicth
         * use the same spelling, so callers must match it. Preset "1".
         */
        private String cameraSwicth = "1";
        /**
         * uploadUrl and uploadPhotoUrl both start as empty strings.
         */
        private String uploadUrl = "";
        private String uploadPhotoUrl = "";
        /**
         * Preset "0"; remoteUserName below starts as an empty string.
         */
        private String annex = "0";
        private String remoteUserName = "";
        /**
         * whiteCrane, zhiyin and lefty are null until set. Check the result of getWhiteCrane(),
         * getZhiyin() or getLefty() for null before calling getAppKey on it.
         */
        private WhiteCrane whiteCrane;
        private Zhiyin zhiyin;
        private Lefty lefty;
        /**
         * The only boolean field here that starts as true; its accessors are isFallback() and
         * setFallback(boolean).
         */
        private boolean isFallback = true;
        /**
         * Starts at 0 and is a primitive int, so it can never be null.
         */
        private int pickupPhotoNum = 0;

        public String getPermanentToken() {
            return permanentToken;
        }

        public void setPermanentToken(String permanentToken) {
            this.permanentToken = permanentToken;
        }

        public String getBusinessType() {
            return businessType;
        }

        public void setBusinessType(String businessType) {
            this.businessType = businessType;
        }

        public String getSignAuthCode() {
            return signAuthCode;
        }

        public void setSignAuthCode(String signAuthCode) {
            this.signAuthCode = signAuthCode;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getIdCard() {
            return idCard;
        }

        public void setIdCard(String idCard) {
            this.idCard = idCard;
        }


        public String getAspectRatio() {
            return aspectRatio;
        }

        public void setAspectRatio(String aspectRatio) {
            this.aspectRatio = aspectRatio;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getPhotoType() {
            return photoType;
        }

        public void setPhotoType(String photoType) {
            this.photoType = photoType;
        }

        public String getIsMultiple() {
            return isMultiple;
        }

        public void setIsMultiple(String isMultiple) {
            this.isMultiple = isMultiple;
        }

        public String getPromptMsg() {
            return promptMsg;
        }

        public void setPromptMsg(String promptMsg) {
            this.promptMsg = promptMsg;
        }

        public int getCountdownTime() {
            return countdownTime;
        }

        public void setCountdownTime(int countdownTime) {
            this.countdownTime = countdownTime;
        }

        public String getRedirectUrl() {
            return redirectUrl;
        }

        public void setRedirectUrl(String redirectUrl) {
            this.redirectUrl = redirectUrl;
        }

        public String getScope() {
            return scope;
        }

        public void setScope(String scope) {
            this.scope = scope;
        }

        public String getSealId() {
            return sealId;
        }

        public Integer getOnSealType() {
            return onSealType;
        }

        public void setOnSealType(Integer onSealType) {
            this.onSealType = onSealType;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getAlpha() {
            return alpha;
        }

        public void setAlpha(String alpha) {
            this.alpha = alpha;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }


        public void setSealId(String sealId) {
            this.sealId = sealId;
        }

        public int getSealCount() {
            return sealCount;
        }

        public void setSealCount(int sealCount) {
            this.sealCount = sealCount;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public String getProject() {
            return project;
        }

        public void setProject(String project) {
            this.project = project;
        }

        public String[] getFileType() {
            return fileType;
        }

        public void setFileType(String[] fileType) {
            this.fileType = fileType;
        }

        public String getMaxSize() {
            return maxSize;
        }

        public void setMaxSize(String maxSize) {
            this.maxSize = maxSize;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMacAddress() {
            return macAddress;
        }

        public void setMacAddress(String macAddress) {
            this.macAddress = macAddress;
        }

        public String getUUIDString() {
            return UUIDString;
        }

        public void setUUIDString(String UUIDString) {
            this.UUIDString = UUIDString;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getSealCode() {
            return sealCode;
        }

        public void setSealCode(String sealCode) {
            this.sealCode = sealCode;
        }

        public int getUsedTimes() {
            return usedTimes;
        }

        public void setUsedTimes(int usedTimes) {
            this.usedTimes = usedTimes;
        }

        public String getDeviceFirm() {
            return deviceFirm;
        }

        public void setDeviceFirm(String deviceFirm) {
            this.deviceFirm = deviceFirm;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public int getUseTimes() {
            return useTimes;
        }

        public void setUseTimes(int useTimes) {
            this.useTimes = useTimes;
        }

        public String getValidTime() {
            return validTime;
        }

        public void setValidTime(String validTime) {
            this.validTime = validTime;
        }

        public int getVideoState() {
            return videoState;
        }

        public void setVideoState(int videoState) {
            this.videoState = videoState;
        }

        public String getDevice_serialNumber() {
            return device_serialNumber;
        }

        public void setDevice_serialNumber(String device_serialNumber) {
            this.device_serialNumber = device_serialNumber;
        }

        public boolean isSecret() {
            return isSecret;
        }

        public void setSecret(boolean secret) {
            isSecret = secret;
        }

        public String getOwnerCode() {
            return ownerCode;
        }

        public void setOwnerCode(String ownerCode) {
            this.ownerCode = ownerCode;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getInterfaceType() {
            return interfaceType;
        }

        public void setInterfaceType(String interfaceType) {
            this.interfaceType = interfaceType;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getSealQrcodeDiscern() {
            return sealQrcodeDiscern;
        }

        public void setSealQrcodeDiscern(String sealQrcodeDiscern) {
            this.sealQrcodeDiscern = sealQrcodeDiscern;
        }

        public String getRemotePush() {
            return remotePush;
        }

        public void setRemotePush(String remotePush) {
            this.remotePush = remotePush;
        }

        public String getLongRangeSign() {
            return longRangeSign;
        }

        public void setLongRangeSign(String longRangeSign) {
            this.longRangeSign = longRangeSign;
        }

        public int getLongRangeNum() {
            return longRangeNum;
        }

        public void setLongRangeNum(int longRangeNum) {
            this.longRangeNum = longRangeNum;
        }

        public String getUploadVideo() {
            return uploadVideo;
        }

        public void setUploadVideo(String uploadVideo) {
            this.uploadVideo = uploadVideo;
        }

        public String getApplyCode() {
            return applyCode;
        }

        public void setApplyCode(String applyCode) {
            this.applyCode = applyCode;
        }

        public String getUploadUrl() {
            return uploadUrl;
        }

        public String getUploadPhotoUrl() {
            return uploadPhotoUrl;
        }

        public void setUploadPhotoUrl(String uploadPhotoUrl) {
            this.uploadPhotoUrl = uploadPhotoUrl;
        }

        public void setUploadUrl(String uploadUrl) {
            this.uploadUrl = uploadUrl;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getInfraredCrossSign() {
            return infraredCrossSign;
        }

        public void setInfraredCrossSign(String infraredCrossSign) {
            this.infraredCrossSign = infraredCrossSign;
        }

        public int getCrossTime() {
            return crossTime;
        }

        public void setCrossTime(int crossTime) {
            this.crossTime = crossTime;
        }

        public String getIfCross() {
            return ifCross;
        }

        public void setIfCross(String ifCross) {
            this.ifCross = ifCross;
        }

        public String getCallbackType() {
            return callbackType;
        }

        public void setCallbackType(String callbackType) {
            this.callbackType = callbackType;
        }

        public String getSuccess() {
            return success;
        }

        public void setSuccess(String success) {
            this.success = success;
        }

        public String getSealName() {
            return sealName;
        }

        public void setSealName(String sealName) {
            this.sealName = sealName;
        }

        public String getPhotoGraph() {
            return photoGraph;
        }

        public void setPhotoGraph(String photoGraph) {
            this.photoGraph = photoGraph;
        }

        public String getDefaultCamera() {
            return defaultCamera;
        }

        public void setDefaultCamera(String defaultCamera) {
            this.defaultCamera = defaultCamera;
        }

        public String getCameraSwicth() {
            return cameraSwicth;
        }

        public void setCameraSwicth(String cameraSwicth) {
            this.cameraSwicth = cameraSwicth;
        }

        public String getFile() {
            return file;
        }

        public void setFile(String file) {
            this.file = file;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getAnnex() {
            return annex;
        }


        public void setAnnex(String annex) {
            this.annex = annex;
        }

        public boolean isUpdate() {
            return isUpdate;
        }

        public void setUpdate(boolean update) {
            isUpdate = update;
        }

        public String getVersionMessage() {
            return versionMessage;
        }

        public void setVersionMessage(String versionMessage) {
            this.versionMessage = versionMessage;
        }

        public String getVersionUrl1() {
            return versionUrl1;
        }

        public void setVersionUrl1(String versionUrl1) {
            this.versionUrl1 = versionUrl1;
        }

        public ParamObjBean.WhiteCrane getWhiteCrane() {
            return whiteCrane;
        }

        public ParamObjBean.Zhiyin getZhiyin() {
            return zhiyin;
        }

        public void setZhiyin(ParamObjBean.Zhiyin zhiyin) {
            this.zhiyin = zhiyin;
        }

        public void setWhiteCrane(ParamObjBean.WhiteCrane whiteCrane) {
            this.whiteCrane = whiteCrane;
        }

        public Lefty getLefty() {
            return lefty;
        }

        public void setLefty(Lefty lefty) {
            this.lefty = lefty;
        }

        public boolean isFallback() {
            return isFallback;
        }

        public void setFallback(boolean fallback) {
            isFallback = fallback;
        }

        public boolean isStopBatch() {
            return isStopBatch;
        }

        public void setStopBatch(boolean stopBatch) {
            isStopBatch = stopBatch;
        }

        public String getRemoteUserName() {
            return remoteUserName;
        }

        public void setRemoteUserName(String remoteUserName) {
            this.remoteUserName = remoteUserName;
        }

        public String getWebSocketUrl() {
            return webSocketUrl;
        }

        public void setWebSocketUrl(String webSocketUrl) {
            this.webSocketUrl = webSocketUrl;
        }

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }

        public String getIfPause() {
            return ifPause;
        }

        public void setIfPause(String ifPause) {
            this.ifPause = ifPause;
        }

        public String getReplenishCode() {
            return replenishCode;
        }

        public void setReplenishCode(String replenishCode) {
            this.replenishCode = replenishCode;
        }

        public String getUseSealType() {
            return useSealType;
        }

        public void setUseSealType(String useSealType) {
            this.useSealType = useSealType;
        }

        public String getReplenishState() {
            return replenishState;
        }

        public void setReplenishState(String replenishState) {
            this.replenishState = replenishState;
        }

        public int getPickupPhotoNum() {
            return pickupPhotoNum;
        }

        public void setPickupPhotoNum(int pickupPhotoNum) {
            this.pickupPhotoNum = pickupPhotoNum;
        }

        /**
         * Static nested, so it can be created on its own without a ParamObjBean. It holds appKey
         * and secret as plain strings, both null until set.
         */
        public static class WhiteCrane implements Serializable {
            private String appKey;
            private String secret;

            public String getAppKey() {
                return appKey;
            }

            public void setAppKey(String appKey) {
                this.appKey = appKey;
            }

            public String getSecret() {
                return secret;
            }

            public void setSecret(String secret) {
                this.secret = secret;
            }

        }

        /**
         * Holds only appKey, with the same shape as Zhiyin; null until set.
         */
        public static class Lefty implements Serializable {
            private String appKey;

            public String getAppKey() {
                return appKey;
            }

            public void setAppKey(String appKey) {
                this.appKey = appKey;
            }

        }

        /**
         * Static nested holder for a single appKey, null until set.
         */
        public static class Zhiyin implements Serializable {
            private String appKey;

            public String getAppKey() {
                return appKey;
            }

            public void setAppKey(String appKey) {
                this.appKey = appKey;
            }
        }
    }
}
