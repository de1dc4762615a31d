/*
 * Drives one seal device over Bluetooth by sending AsyncTaskUtils command codes, through one
 * process-wide instance bound to an Activity. Connection results update
 * RequestConfiger.linkBlueConnection, dismiss the progress dialog and go to the SealCallback.
 * RequestConfiger.isAuto chooses the command code for each operation. In manual mode, lock and
 * unlock outcomes are posted as dialog events.
 */
package com.dratetro.DigitalTrust.manager;

import android.app.Activity;

import com.ble.utils.ToastUtil;
import com.dratetro.DigitalTrust.bean.ZGJBean;
import com.dratetro.DigitalTrust.data.RequestConfiger;
import com.dratetro.DigitalTrust.livedata.Common;
import com.dratetro.DigitalTrust.manager.Seal.SealCallback;
import com.dratetro.DigitalTrust.manager.Seal.SealListener;
import com.dratetro.DigitalTrust.utils.AsyncTaskUtils;
import com.dratetro.DigitalTrust.utils.BLEManager;
import com.shjysoft.zgj.TTCBLEManage;
import com.shjysoft.zgj.listen.UseSealListen;

public class ZGJManager extends SealSource implements SealListener {

    /**
     * initSealDevice runs here while mUseSealListen is still null, so no listener is registered
     * until initDevice is called after setUseSealListen.
     */
    private ZGJManager(Activity context, SealCallback sealCallback, String tag) {
        super(context, sealCallback, tag);
        initSealDevice();
    }

    private static ZGJManager instance;

    /**
     * Lazy singleton: a call from a different activity replaces the instance with that call's
     * activity, callback and tag; calls from the same activity reuse it and ignore the arguments.
     */
    public static ZGJManager init(Activity context, SealCallback sealCallback, String tag) {
        if (instance == null || instance.mActivity != context) {
            synchronized (ZGJManager.class) {
                if (instance == null || instance.mActivity != context) {
                    instance = new ZGJManager(context,sealCallback,tag);
                }
            }
        }
        return instance;
    }


    /**
     * Returns whatever the latest init stored, or null if init was never called.
     */
    public static ZGJManager getInstance() {
        return instance;
    }

    @Override
    public void initDevice() {
        initSealDevice();
    }

    @Override
    public void connectionBLE() {
        // connectionBLE and resetConnectionBLE differ only in the isResetConn flag set before
        // connecting.
        isResetConn = false;
        connBle();
    }

    @Override
    public void resetConnectionBLE() {
        isResetConn = true;
        connBle();
    }

    @Override
    public void SealBatch() {

    }

    /**
     * The result callback dismisses the progress dialog, stores the link state, shows zgjBean's
     * content as a toast and forwards both values to the SealCallback.
     */
    private void connBle() {
        BLEManager.BLEconnection(mActivity, new AsyncTaskUtils.GetZGJResult() {
            @Override
            public void getResult(boolean result, ZGJBean zgjBean) {
                ProgressDialogDismiss();
                RequestConfiger.linkBlueConnection = result;
                ToastUtil.show(mActivity,zgjBean.getContent());
                getSealCallback().connBlueResult(result,zgjBean);
            }
        });
    }

    @Override
    public void SealCrdinary() {
        // With isAuto true, command 4 is sent; otherwise 23 is sent. Either result goes to
        // connBlueResult.
        AsyncTaskUtils.toZGJControl(RequestConfiger.isAuto ? 4 : 23, new AsyncTaskUtils.GetZGJResult() {
            @Override
            public void getResult(boolean result, ZGJBean zgjBean) {
                getSealCallback().connBlueResult(result,zgjBean);
            }
        });
    }

    @Override
    public void SealStraddle() {
        AsyncTaskUtils.toZGJControl(12, new AsyncTaskUtils.GetZGJResult() {

            @Override
            public void getResult(boolean result, ZGJBean zgjBean) {

            }
        });
    }

    @Override
    public void closeBLE() {
        closeBle();
    }

    @Override
    public void destoryBLE() {
        closeBle();
    }

    /**
     * With isAuto, sets the sign time to 7, sends command 6 and reports true whatever 6 returns.
     * Otherwise it sends 25; failure is reported as is. On success it sets the sign time to 7 and
     * sends 26: false if 26 fails, else it sends 23 and reports true. Example: 25 ok, 26 ok, 23
     * fails gives true.
     */
    public void toQifen(AsyncTaskUtils.GetZGJResult getZGJResult) {
        if (RequestConfiger.isAuto) {
            AsyncTaskUtils.setSignTime(7);
            AsyncTaskUtils.toZGJControl(6, new AsyncTaskUtils.GetZGJResult() {
                @Override
                public void getResult(boolean result, ZGJBean zgjBean) {
                    getZGJResult.getResult(true, zgjBean);
                }
            });
        } else {
            AsyncTaskUtils.toZGJControl(25, new AsyncTaskUtils.GetZGJResult() {
                @Override
                public void getResult(boolean result, ZGJBean zgjBean) {
                    if (!result) {
                        getZGJResult.getResult(result, zgjBean);
                    } else {
                        AsyncTaskUtils.setSignTime(7);
                        AsyncTaskUtils.toZGJControl(26, new AsyncTaskUtils.GetZGJResult() {
                            @Override
                            public void getResult(boolean result, ZGJBean zgjBean) {
                                if (result) {
                                    AsyncTaskUtils.toZGJControl(23, new AsyncTaskUtils.GetZGJResult() {
                                        @Override
                                        public void getResult(boolean result, ZGJBean zgjBean) {
                                            getZGJResult.getResult(true, zgjBean);
                                        }
                                    });
                                } else {
                                    getZGJResult.getResult(false, zgjBean);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Sends command -1 for both closeBLE and destoryBLE. The callback clears linkBlueConnection
     * whatever the result, so the link counts as closed even when the command fails.
     */
    private void closeBle() {
        AsyncTaskUtils.toZGJControl(-1, new AsyncTaskUtils.GetZGJResult() {
            @Override
            public void getResult(boolean result, ZGJBean zgjBean) {
                RequestConfiger.linkBlueConnection = false;
            }
        });
    }

    public void lock() {
        // isAuto picks command 2, otherwise 20. In manual mode the outcome is posted as
        // DIALOG_SHOW: a fixed locked text on success, or the device's content on failure.
        AsyncTaskUtils.toZGJControl(RequestConfiger.isAuto ? 2 : 20, new AsyncTaskUtils.GetZGJResult() {
            @Override
            public void getResult(boolean result, ZGJBean zgjBean) {
                if (!RequestConfiger.isAuto) {
                    Common.postEventBus(Common.DIALOG_SHOW, result ? "设备已锁定" : zgjBean.getContent());
                }
            }
        });
    }

    public void unLock() {
        // Same shape as lock, with commands 1 and 19, but the failure text is fixed instead of
        // coming from zgjBean.
        AsyncTaskUtils.toZGJControl(RequestConfiger.isAuto ? 1 : 19, new AsyncTaskUtils.GetZGJResult() {
            @Override
            public void getResult(boolean result, ZGJBean zgjBean) {
                if (!RequestConfiger.isAuto) {
                    Common.postEventBus(Common.DIALOG_SHOW, result ? "设备已解锁" : "解锁失败");
                }
            }
        });
    }

    private UseSealListen mUseSealListen;

    public UseSealListen getUseSealListen() {
        return mUseSealListen;
    }

    public void setUseSealListen(UseSealListen mUseSealListen) {
        this.mUseSealListen = mUseSealListen;
    }

    /**
     * Registers the listener with the TTCBLEManage singleton only when one is set, so a null
     * listener leaves any earlier registration in place.
     */
    private void initSealDevice() {
        if (null != mUseSealListen) {
            TTCBLEManage.getInstance().setUseSealListen(mUseSealListen);
        }
    }
}
