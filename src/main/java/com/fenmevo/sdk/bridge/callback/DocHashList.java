/*
 * Parameter object pairing a document hash with a file key and a state string. It extends the
 * BaseParamObj of the param package by full name, not the BaseParamObj that SignCodeParsing
 * extends in this package.
 */
package com.fenmevo.sdk.bridge.callback;

public class DocHashList extends com.fenmevo.sdk.bridge.param.BaseParamObj {

    private String docHash;
    private String fileKey;
    private String state;

    public String getDocHash() {
        return docHash;
    }

    public void setDocHash(String docHash) {
        this.docHash = docHash;
    }

    public String getFileKey() {
        return fileKey;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
