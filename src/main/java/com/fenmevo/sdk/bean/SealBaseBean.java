/*
 * Response bean carrying a list of seal data that counts as successful only when the list has at
 * least one entry.
 */
package com.fenmevo.sdk.bean;

import java.util.ArrayList;

public class SealBaseBean extends BaseBean {

    private ArrayList<YXDSealData> data;

    public ArrayList<YXDSealData> getData() {
        return data;
    }

    public void setData(ArrayList<YXDSealData> data) {
        this.data = data;
    }

    @Override
    public boolean isSuccess() {
        // A passed code check is kept only when the list is non-null and non-empty, and a failed
        // check is never turned into success, so an empty list gives false.
        boolean success = super.isSuccess();
        if (success) {
            if (getData() != null && getData().size() > 0) {
                success = true;
            } else {
                success = false;
            }
        }
        return success;
    }
}
