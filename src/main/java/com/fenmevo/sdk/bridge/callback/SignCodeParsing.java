/*
 * Parameter object holding the fields parsed from a sign code: type, URL, code UUID, file id, seal
 * id, seal type and a revoSign value. It extends the BaseParamObj of its own package and adds only
 * getters and setters with no checks, so any field may be null.
 */
package com.fenmevo.sdk.bridge.callback;

public class SignCodeParsing extends BaseParamObj {
    private String type;
    private String url;
    private String codeUuid;
    private String fileId;
    private String sealId;
    private String sealType;

    private String revoSign;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSealType() {
        return sealType;
    }

    public void setSealType(String sealType) {
        this.sealType = sealType;
    }

    public String getCodeUuid() {
        return codeUuid;
    }

    public void setCodeUuid(String codeUuid) {
        this.codeUuid = codeUuid;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getSealId() {
        return sealId;
    }

    public void setSealId(String sealId) {
        this.sealId = sealId;
    }

    public String getRevoSign() {
        return revoSign;
    }

    public void setRevoSign(String revoSign) {
        this.revoSign = revoSign;
    }
}
