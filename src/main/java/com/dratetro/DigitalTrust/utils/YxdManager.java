/*
 * Passes a parsed parameter bean to the YxdSDKManager seal-selection call and reports the outcome
 * through AZTDataListener. authCodeSign first registers the bean's auth code, permanent token,
 * mobile, name and ID card as token authorisation, then calls getChooseSeal with the auth code. A
 * HashData result becomes an AuthCodeData carrying its cert data and the same auth code. Anything
 * else is reported as an error message.
 */
package com.dratetro.DigitalTrust.utils;

import android.app.Activity;

import com.fenmevo.sdk.AZTCallback;
import com.fenmevo.sdk.bean.BaseBean;
import com.fenmevo.sdk.bean.HashData;
import com.fenmevo.sdk.bridge.UserPermanentData;
import com.fenmevo.sdk.common.YxdSDKManager;
import com.fenmevo.sdk.tools.StringUtil;
import com.fenmevo.sdk.tools.gsonUtil;
import com.dratetro.DigitalTrust.bean.JsToBean;
import com.dratetro.DigitalTrust.data.AuthCodeData;

/**
 * Yxd SDK管理类
 */
public class YxdManager {
    private static YxdManager instance;
    public static final int REQUEST_CODE_SCAN_YXD = 12121;
    /**
     * Creates the single instance on first use; synchronized stops two threads racing on the first
     * call from creating two instances.
     */
    public static synchronized YxdManager getInstance() {
        if (instance == null) {
            instance = new YxdManager();
        }
        return instance;
    }

    /**
     * listener is called without a null check, so it must be non-null.
     */
    public void authCodeSign(Activity activity, JsToBean.ParamObjBean bean, AZTDataListener listener) {
        if (bean != null) {
            //设置SDK授权信息
            UserPermanentData userPermanentData = new UserPermanentData();
            userPermanentData.setSignAuthCode(bean.getSignAuthCode());
            userPermanentData.setPermanentToken(bean.getPermanentToken());
            userPermanentData.setMobile(bean.getMobile());
            userPermanentData.setName(bean.getName());
            userPermanentData.setIdCard(bean.getIdCard());
            // The authorisation is set before the seal request below is issued.
            YxdSDKManager.getInstance().setTokenAuth(userPermanentData);
            //调用SDK接口
            final String signAuthCode = bean.getSignAuthCode();
            YxdSDKManager.getInstance().getChooseSeal(activity, signAuthCode, new AZTCallback() {
                @Override
                public void onCallback(String json, Object data) {
                    // Any payload that is not a HashData, including null, takes the failure path.
                    if (data != null && data instanceof HashData) {
                        HashData result = (HashData) data;
                        //success
                        AuthCodeData bean = new AuthCodeData();
                        bean.setCertData(result.getCertData());
                        bean.setSignAuthCode(signAuthCode);
                        listener.onCallSuccess(bean);
                    } else {
                        //fail
                        if(!StringUtil.isEmpty(json)) {
                            // Tries to read an error message from the JSON; if parsing yields
                            // null, the fixed fallback message is used instead.
                            BaseBean baseBean = gsonUtil.getInstance().json2Bean(json, BaseBean.class);
                            listener.onCallFail(baseBean != null ? baseBean.getMessage() : "数据结构异常");
                        } else {
                            listener.onCallFail("数据结构异常");
                        }
                    }
                }
            });
        } else {
            // A null bean fails at once and never calls the SDK.
            listener.onCallFail("数据结构异常");
        }
    }

    public interface AZTDataListener{
        void onCallSuccess(AuthCodeData bean);
        void onCallFail(String errorMsg);
    }
}
