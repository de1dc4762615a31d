// Stands in for the app's modified FastBle (com.clj.fastble.BleManager): scans by the scan rule
// (the fork's setScanRule: the QUNJIE seal service), keeps one link per device and a "current"
// device, writes text commands to it and hands the seal's text lines to the one registered notify
// callback; FastBle's own calls write bytes to a device and hand its notified bytes to that
// device's notify callback. Callbacks run on the main thread.
// The radio underneath is the stand-in transport standin.device.BleTransport.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.callback.call.BleNotifyDataCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import standin.device.BleTransport;

public class BleManager {

    /** The serial service of the seals this fork is built for. */
    private static final String SEAL_SERVICE = "0000ffe0-0000-1000-8000-00805f9b34fb";

    private static final BleManager INSTANCE = new BleManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, BleTransport.Link> links = new HashMap<>();
    private final Map<String, BleGattCallback> gattCallbacks = new HashMap<>();
    private final Map<String, BleNotifyCallback> notifyCallbacks = new HashMap<>();
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();
    private BleScanCallback scanCallback;
    private List<BleDevice> scanResults;
    private BleDevice bleDevice;
    private BleNotifyDataCallback notifyCallback;

    private final Runnable finishScan = new Runnable() {
        @Override
        public void run() {
            cancelScan();
        }
    };

    public static BleManager getInstance() {
        return INSTANCE;
    }

    /**
     * Empty here, whereas FastBle's init keeps the application and sets up the Bluetooth adapter
     * and scan controller.
     */
    public void init(Application application) {
    }

    /**
     * The flag is ignored here; FastBle turns its own logging on or off with it.
     */
    public BleManager enableLog(boolean enable) {
        return this;
    }

    /**
     * Ignored here, so a lost or failed link is never retried, whereas FastBle reconnects up to
     * count times, interval milliseconds apart.
     */
    public BleManager setReConnectCount(int count, long interval) {
        return this;
    }

    /**
     * Ignored here, so a connect never times out, unlike FastBle, which fails it after this many
     * milliseconds.
     */
    public BleManager setConnectOverTime(long time) {
        return this;
    }

    /**
     * Ignored here, so writes and subscriptions never time out, unlike FastBle.
     */
    public BleManager setOperateTimeout(int time) {
        return this;
    }

    /** Scans for the seal service only. */
    public void setScanRule() {
        initScanRule(new BleScanRuleConfig.Builder().setServiceUuids(new UUID[]{UUID.fromString(SEAL_SERVICE)}).build());
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    public BleScanRuleConfig getScanRuleConfig() {
        return scanRule;
    }

    public void scan(final BleScanCallback callback) {
        cancelScan();
        scanCallback = callback;
        scanResults = new ArrayList<>();
        UUID[] services = scanRule.getServiceUuids();
        // Only the rule's first service UUID reaches the transport; its device name and mac
        // filters are not applied here as FastBle applies them.
        final List<BleTransport.Found> found = BleTransport.scan(services == null ? null : services[0].toString());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onScanStarted(true);
                for (BleTransport.Found advert : found) {
                    if (scanCallback != callback) {
                        return;
                    }
                    BleDevice device = new BleDevice(advert.mac);
                    scanResults.add(device);
                    callback.onLeScan(device);
                    callback.onScanning(device);
                }
            }
        });
        mainHandler.postDelayed(finishScan, scanRule.getScanTimeOut());
    }

    public void cancelScan() {
        mainHandler.removeCallbacks(finishScan);
        final BleScanCallback callback = scanCallback;
        final List<BleDevice> results = scanResults;
        scanCallback = null;
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onScanFinished(results);
                }
            });
        }
    }

    public BluetoothGatt connect(String mac, BleGattCallback callback) {
        connect(new BleDevice(mac), callback);
        // Always null here; FastBle returns the BluetoothGatt of the connection it starts.
        return null;
    }

    public void connect(final BleDevice device, final BleGattCallback callback) {
        callback.onStartConnect();
        BleTransport.Link link = null;
        if (device != null) {
            disconnect(device.getMac(), false);
            link = BleTransport.connect(device.getMac(), new LinkReceiver(device));
        }
        if (link == null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onConnectFail(device, new BleException(BleException.ERROR_CODE_GATT, "Gatt Exception Occurred!"));
                }
            });
            return;
        }
        synchronized (this) {
            links.put(device.getMac(), link);
            gattCallbacks.put(device.getMac(), callback);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The gatt is null and the status is 0 here; FastBle passes the live BluetoothGatt
                // and its status.
                callback.onConnectSuccess(device, null, 0);
            }
        });
    }

    public synchronized boolean isConnected(BleDevice device) {
        BleTransport.Link link = linkOf(device);
        return link != null && link.isOpen();
    }

    public synchronized BleDevice getBleDevice() {
        return bleDevice;
    }

    public synchronized void setBleDevice(BleDevice device) {
        bleDevice = device;
    }

    private synchronized BleTransport.Link linkOf(BleDevice device) {
        return device == null ? null : links.get(device.getMac());
    }

    /** Subscribes to the current device's text lines; the last subscriber gets them. */
    public void notifyindicate(final BleNotifyDataCallback callback) {
        final BleTransport.Link link = linkOf(getBleDevice());
        synchronized (this) {
            if (link != null && link.isOpen()) {
                notifyCallback = callback;
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (link != null && link.isOpen()) {
                    callback.onIndicateSuccess();
                } else {
                    callback.onIndicateFailure(new BleException(BleException.ERROR_CODE_OTHER, "This device not connect!"));
                }
            }
        });
    }

    public void send(String command) {
        send(command, null);
    }

    /** Writes one text command to the current device. */
    public void send(String command, BleWriteCallback callback) {
        write(getBleDevice(), SEAL_SERVICE, null, command.getBytes(StandardCharsets.UTF_8), callback);
    }

    /** Subscribes to the bytes the device notifies (the device's service and characteristic). */
    public void notify(BleDevice device, String uuidService, String uuidNotify, final BleNotifyCallback callback) {
        // The service and characteristic UUIDs are ignored here; every chunk the device's link
        // receives goes to this callback.
        final boolean connected = isConnected(device);
        if (connected) {
            synchronized (this) {
                notifyCallbacks.put(device.getMac(), callback);
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    callback.onNotifySuccess();
                } else {
                    callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_OTHER, "This device not connect!"));
                }
            }
        });
    }

    /** Writes bytes to the device's write characteristic; the callback (if any) hears how it went. */
    public void write(BleDevice device, String uuidService, String uuidWrite, final byte[] data,
                      final BleWriteCallback callback) {
        BleTransport.Link link = linkOf(device);
        final boolean written = link != null && link.write(data);
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (written) {
                    // Always reported as one packet of one here; FastBle by default splits data
                    // into 20-byte packets and reports each as it is written.
                    callback.onWriteSuccess(1, 1, data);
                } else {
                    callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER, "This device not connect!"));
                }
            }
        });
    }

    /** Closes the link to the device, reported as a disconnect the phone asked for. */
    public void disconnect(BleDevice device) {
        disconnect(device.getMac(), true);
    }

    /** Stops scanning and closes every link (reported as disconnects the phone asked for). */
    public void onDestroy() {
        cancelScan();
        List<String> macs;
        synchronized (this) {
            macs = new ArrayList<>(links.keySet());
            notifyCallback = null;
        }
        for (String mac : macs) {
            disconnect(mac, true);
        }
    }

    private void disconnect(String mac, boolean report) {
        final BleTransport.Link link;
        final BleGattCallback callback;
        synchronized (this) {
            link = links.remove(mac);
            callback = gattCallbacks.remove(mac);
            notifyCallbacks.remove(mac);
        }
        if (link == null) {
            return;
        }
        link.close();
        if (report && callback != null) {
            final BleDevice device = new BleDevice(mac);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onDisConnected(true, device, null, 0);
                }
            });
        }
    }

    private final class LinkReceiver implements BleTransport.Receiver {
        private final BleDevice device;

        LinkReceiver(BleDevice device) {
            this.device = device;
        }

        @Override
        public void onReceive(final byte[] data) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    BleNotifyCallback bytesCallback;
                    BleNotifyDataCallback callback;
                    synchronized (BleManager.this) {
                        bytesCallback = notifyCallbacks.get(device.getMac());
                        callback = notifyCallback;
                    }
                    if (bytesCallback != null) {
                        bytesCallback.onCharacteristicChanged(data);
                    } else if (callback != null) {
                        callback.onDataResult(new String(data, StandardCharsets.UTF_8));
                    }
                }
            });
        }

        @Override
        public void onLinkLost() {
            final BleGattCallback callback;
            synchronized (BleManager.this) {
                links.remove(device.getMac());
                callback = gattCallbacks.remove(device.getMac());
                notifyCallbacks.remove(device.getMac());
            }
            if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDisConnected(false, device, null, 0);
                    }
                });
            }
        }
    }
}
