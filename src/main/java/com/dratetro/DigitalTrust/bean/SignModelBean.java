/*
 * Holds five Boolean display flags. isAllShow is preset to true, and under the no-argument
 * constructor the other four stay null.
 */
package com.dratetro.DigitalTrust.bean;

import java.io.Serializable;

public class SignModelBean implements Serializable {

    /**
     * Boxed Booleans, so the getters can return null. Unboxing a null into a boolean throws
     * NullPointerException.
     */
    private Boolean isAllShow =true, isShowSignFunctionBtn,isShowPhotoBtn,isShowPhotoConfirmBtn,isShowBackBtn;

    public SignModelBean(){

    }

    /**
     * The first four parameters are primitives, so their stored values are never null.
     * isShowBackBtn is a Boolean and may be null. Passing false for isAllShow replaces the true
     * preset.
     */
    public SignModelBean(boolean isAllShow, boolean isShowSignFunctionBtn, boolean isShowPhotoBtn, boolean isShowPhotoConfirmBtn,Boolean isShowBackBtn) {
        this.isAllShow = isAllShow;
        this.isShowSignFunctionBtn = isShowSignFunctionBtn;
        this.isShowPhotoBtn = isShowPhotoBtn;
        this.isShowPhotoConfirmBtn = isShowPhotoConfirmBtn;
        this.isShowBackBtn=isShowBackBtn;
    }

    /**
     * The accessors drop the "is" prefix (getShowBackBtn, setAllShow and so on) even though the
     * fields keep it.
     */
    public Boolean getShowBackBtn() {
        return isShowBackBtn;
    }

    public void setShowBackBtn(Boolean showBackBtn) {
        isShowBackBtn = showBackBtn;
    }

    public Boolean getAllShow() {
        return isAllShow;
    }

    public void setAllShow(Boolean allShow) {
        isAllShow = allShow;
    }

    public Boolean getShowSignFunctionBtn() {
        return isShowSignFunctionBtn;
    }

    public void setShowSignFunctionBtn(Boolean showSignFunctionBtn) {
        isShowSignFunctionBtn = showSignFunctionBtn;
    }

    public Boolean getShowPhotoBtn() {
        return isShowPhotoBtn;
    }

    public void setShowPhotoBtn(Boolean showPhotoBtn) {
        isShowPhotoBtn = showPhotoBtn;
    }

    public Boolean getShowPhotoConfirmBtn() {
        return isShowPhotoConfirmBtn;
    }

    public void setShowPhotoConfirmBtn(Boolean showPhotoConfirmBtn) {
        isShowPhotoConfirmBtn = showPhotoConfirmBtn;
    }
}
