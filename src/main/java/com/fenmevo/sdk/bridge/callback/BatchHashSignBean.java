/*
 * Wraps the per-file results of a batch signing. The list stays null until it is set or parsed, so
 * readers of getSignedDataList must test for null.
 */
package com.fenmevo.sdk.bridge.callback;

import java.util.ArrayList;

/**
 * Result of a batch signing: {signedDataList:[{fileKey, signedData, state}]}.
 */
public class BatchHashSignBean {
    private ArrayList<SignedDataBean> signedDataList;

    public ArrayList<SignedDataBean> getSignedDataList() {
        return signedDataList;
    }

    public void setSignedDataList(ArrayList<SignedDataBean> signedDataList) {
        this.signedDataList = signedDataList;
    }
}
