/*
 * Runs a scan, stops it at the first device whose MAC matches the wanted one, then connects to
 * that device. RequestConfiger.linkBlueConnection follows the link state: it is set on a
 * successful connect and cleared on a failure, a disconnect or an explicit disConnect.
 */
package com.dratetro.DigitalTrust.qunjie;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.dratetro.DigitalTrust.data.RequestConfiger;
import com.dratetro.DigitalTrust.livedata.Common;
import com.dratetro.DigitalTrust.utils.MyLog;

import java.util.List;

/**
 * Connects the QUNJIE seal by its MAC (scan, then connect) and drops the link. The outcome of a
 * connection goes out as the event BLE_CONNECT_STATUS with {Boolean connected, String message};
 * a link the seal drops later is told to ObserverManager.
 */
public class QunJieManager {

    private static final QunJieManager instance = new QunJieManager();

    public static QunJieManager getInstance() {
        return instance;
    }

    /**
     * @param mac the seal's MAC, with or without colons
     */
    public void connection(Context context, final String mac) {
        final BleManager manager = BleManager.getInstance();
        // Cast to Application because init takes one; the application context is used so no screen
        // is handed to the manager.
        manager.init((Application) context.getApplicationContext());
        manager.setScanRule();
        manager.scan(new BleScanCallback() {
            // Guards against a second match reported before cancelScan takes effect, and keeps
            // onScanFinished from posting a not-found result once the device was matched.
            private boolean found;

            @Override
            public void onScanStarted(boolean success) {
                if (!success) {
                    postResult(false, "搜索设备失败");
                }
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                // Both sides drop colons and are uppercased, so "aa:bb:cc:dd:ee:ff" matches
                // "AABBCCDDEEFF". A null mac never matches, and the scan ends with the not-found
                // result.
                if (!found && mac != null && plain(bleDevice.getMac()).equals(plain(mac))) {
                    found = true;
                    manager.cancelScan();
                    connect(bleDevice);
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                if (!found) {
                    postResult(false, "未搜索到相关设备");
                }
            }
        });
    }

    public void disConnect() {
        // Clears the flag first, then calls BleManager's onDestroy rather than disconnecting one
        // device.
        RequestConfiger.linkBlueConnection = false;
        BleManager.getInstance().onDestroy();
    }

    private void connect(BleDevice bleDevice) {
        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                MyLog.e("====开始连接====");
            }

            @Override
            public void onConnectFail(BleDevice device, BleException exception) {
                RequestConfiger.linkBlueConnection = false;
                postResult(false, "连接失败:" + exception.toString());
            }

            @Override
            public void onConnectSuccess(BleDevice device, BluetoothGatt gatt, int status) {
                BleManager.getInstance().setBleDevice(device);
                RequestConfiger.linkBlueConnection = true;
                postResult(true, "连接成功");
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                // The flag is cleared on every disconnect, but observers hear only about links the
                // app did not close itself.
                RequestConfiger.linkBlueConnection = false;
                if (!isActiveDisConnected) {
                    ObserverManager.getInstance().notifyObserver(device);
                }
            }
        });
    }

    private static String plain(String mac) {
        return mac.replace(":", "").toUpperCase();
    }

    private static void postResult(boolean connected, String message) {
        // The payload is Object[]{Boolean, String}, with the boolean autoboxed, and receivers read
        // it as that array.
        Common.postEventBus(Common.BLE_CONNECT_STATUS, new Object[]{connected, message});
    }
}
