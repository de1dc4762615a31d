package com.dratetro.DigitalTrust.model;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dratetro.DigitalTrust.bean.SignModelBean;

/**
 * Carries the button-visibility state of the platform stamping screen to its refreshUI.
 */
public class CameraSignModel extends ViewModel {

    private final MutableLiveData<SignModelBean> controlEvent = new MutableLiveData<>();

    public MutableLiveData<SignModelBean> getControlEvent() {
        return controlEvent;
    }
}
