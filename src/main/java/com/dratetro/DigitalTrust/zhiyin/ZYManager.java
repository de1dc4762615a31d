/*
 * A single shared instance takes a seal record, stores its instrument serial as the target address
 * in RequestConfiger, connects, and runs the key check only once the link is up.
 * RequestConfiger.linkBlueConnection follows the link state and is cleared again if the key check
 * fails, at which point the link is dropped. Each path through a connection callback ends in one
 * postResult call, either directly or after the key check.
 */
package com.dratetro.DigitalTrust.zhiyin;

import android.app.Activity;

import com.dratetro.DigitalTrust.bean.SealBean;
import com.dratetro.DigitalTrust.data.RequestConfiger;
import com.dratetro.DigitalTrust.livedata.Common;
import com.dratetro.DigitalTrust.zhiyin.api.ResponseCheckData;
import com.dratetro.DigitalTrust.zhiyin.callback.CheckSealSecret;
import com.dratetro.DigitalTrust.zhiyin.callback.ConnectionState;

/**
 * Reconnects the Zhiyin seal of a chosen seal record and checks its key. The outcome goes out as
 * the event BLE_CONNECT_STATUS with {Boolean connected, String message}.
 */
public class ZYManager {

    /**
     * Created eagerly, so getInstance returns this same object on every call.
     */
    private static final ZYManager instance = new ZYManager();

    public static ZYManager getInstance() {
        return instance;
    }

    public void resetConnect(Activity activity, SealBean.SealData sealData) {
        // The instrument serial serves as the Bluetooth address and is kept in shared static
        // state, so later readers of RequestConfiger.macAddress see the seal passed here most
        // recently.
        RequestConfiger.macAddress = sealData.getInstrumentSn();
        AztZhiyinInterface.connect(activity, RequestConfiger.macAddress, new ConnectionState() {
            @Override
            public void connection(boolean isConnect) {
                // Set before any result is posted, so the flag already matches the link when
                // listeners react.
                RequestConfiger.linkBlueConnection = isConnect;
                if (!isConnect) {
                    postResult(false, "连接失败");
                    return;
                }
                // The key check runs only on a live link.
                AztZhiyinInterface.checkSecret(new CheckSealSecret() {
                    @Override
                    public void checkSecret(boolean isPass, ResponseCheckData data) {
                        if (!isPass) {
                            // A failed key check drops the link and clears the flag, so a
                            // connected but unverified seal is not left marked as connected.
                            AztZhiyinInterface.disConnect();
                            RequestConfiger.linkBlueConnection = false;
                        }
                        postResult(isPass, isPass ? "连接成功" : "秘钥校验失败");
                    }
                });
            }
        });
    }

    private static void postResult(boolean connected, String message) {
        Common.postEventBus(Common.BLE_CONNECT_STATUS, new Object[]{connected, message});
    }
}
