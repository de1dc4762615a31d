/*
 * Keeps one Bluetooth LE link in static fields and runs request and answer exchanges over it.
 * Callers scan with startScan, connect to a MAC with connect, and call the command methods only
 * after connection(true). Each command method frames its payload, writes it through send and parks
 * its callback in pending under the command number. receive checks each notified frame, routes
 * stamp and alarm reports to the StampControl from startSeal, and hands replies to the parked
 * callback. disConnect or an unexpected drop fails all parked callbacks with ok = false.
 */
package com.dratetro.DigitalTrust.zhiyin;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.dratetro.DigitalTrust.data.RequestConfiger;
import com.dratetro.DigitalTrust.zhiyin.api.ResponseAlarmData;
import com.dratetro.DigitalTrust.zhiyin.api.ResponseCheckData;
import com.dratetro.DigitalTrust.zhiyin.api.ResponseUploadStampData;
import com.dratetro.DigitalTrust.zhiyin.api.ZYSmartSealDevice;
import com.dratetro.DigitalTrust.zhiyin.callback.CheckSealSecret;
import com.dratetro.DigitalTrust.zhiyin.callback.ConnectionState;
import com.dratetro.DigitalTrust.zhiyin.callback.GetLocalTime;
import com.dratetro.DigitalTrust.zhiyin.callback.GetOverTime;
import com.dratetro.DigitalTrust.zhiyin.callback.GetPressAlarm;
import com.dratetro.DigitalTrust.zhiyin.callback.ScanBluetoothResult;
import com.dratetro.DigitalTrust.zhiyin.callback.StampControl;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Driver of the Zhiyin smart seal: one seal at a time. Frames are "A5 cmd len payload xor" (xor of
 * all bytes before it); the seal answers "A5 cmd|80 len status [data] xor" (status 00 = done) and
 * reports stamps (90: number, time) and refused presses (91). Every callback runs on the UI thread.
 * The frames go over FastBle (write and notify on the seal's service).
 */
public class AztZhiyinInterface {

    /** The GATT service the Zhiyin seal advertises, its notify and its write characteristic. */
    private static final String SEAL_SERVICE = "0000ff00-0000-1000-8000-00805f9b34fb";
    private static final String SEAL_NOTIFY = "0000ff01-0000-1000-8000-00805f9b34fb";
    private static final String SEAL_WRITE = "0000ff02-0000-1000-8000-00805f9b34fb";
    /**
     * Scan time-out in milliseconds, after which onScanFinished runs.
     */
    private static final long SCAN_TIME = 10000;
    private static final int HEAD = 0xA5;
    private static final int CHECK_SECRET = 0x01;
    private static final int LOCAL_TIME = 0x02;
    private static final int PRESS_ALARM = 0x03;
    private static final int OVER_TIME = 0x04;
    private static final int START_SEAL = 0x05;
    private static final int STAMP = 0x90;
    private static final int ALARM = 0x91;

    /**
     * The reply to one sent command: ok is true only when the reply's status byte is 0, and data
     * is the reply payload starting with that byte. A failure before any reply gives ok = false
     * and an empty array.
     */
    private interface Answer {
        void onAnswer(boolean ok, byte[] data);
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Every access locks on the map itself. One command number holds one callback, so a second
     * send of the same command before its reply replaces the first callback, which then never
     * hears back.
     */
    private static final Map<Integer, Answer> pending = new HashMap<>();
    private static volatile BleDevice device;
    private static volatile ConnectionState connectionState;
    private static volatile String connectMac;
    private static volatile StampControl stampControl;
    private static volatile BleScanCallback scanning;

    /**
     * Reports each Zhiyin seal in reach; if none shows up within the scan time, connectionError.
     */
    public static void startScan(Context context, final ScanBluetoothResult result) {
        // Any running scan is cancelled first, so only this result hears from now on.
        stopDiscovery();
        BleManager manager = BleManager.getInstance();
        // The rule in force is saved here and restored right after scan is called.
        BleScanRuleConfig rule = manager.getScanRuleConfig();
        manager.initScanRule(new BleScanRuleConfig.Builder()
                .setServiceUuids(new UUID[]{UUID.fromString(SEAL_SERVICE)}).setScanTimeOut(SCAN_TIME).build());
        scanning = new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                // Each callback checks it is still the current scan, since stopDiscovery or a
                // newer startScan clears or replaces scanning before the old scan ends.
                if (scanning == this) {
                    result.bluetoothConnection(new ZYSmartSealDevice(bleDevice.getMac()));
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                if (scanning == this) {
                    scanning = null;
                    // The error comes only when the whole scan found nothing; devices found were
                    // already reported one by one through onScanning.
                    if (scanResultList.isEmpty()) {
                        result.connectionError("未搜索到印章设备");
                    }
                }
            }
        };
        manager.scan(scanning);
        manager.initScanRule(rule);
    }

    public static void stopDiscovery() {
        if (scanning != null) {
            scanning = null;
            BleManager.getInstance().cancelScan();
        }
    }

    public static void connect(Context context, String mac, final ConnectionState state) {
        // Dropping the old link first also fails its waiting commands; the new state and MAC then
        // become current.
        disConnect();
        connectionState = state;
        connectMac = mac;
        BleManager.getInstance().connect(mac, new BleGattCallback() {
            @Override
            public void onStartConnect() {
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                state.connection(false);
            }

            @Override
            public void onConnectSuccess(final BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // A newer connect has replaced this one, and this link is kept only when it goes
                // to the MAC now being connected.
                if (connectionState != state) {
                    // a newer connect to the same seal shares this link
                    if (!bleDevice.getMac().equalsIgnoreCase(connectMac)) {
                        BleManager.getInstance().disconnect(bleDevice);
                    }
                    return;
                }
                // device is set at once, but connection(true) waits until notifications are on,
                // since receive is fed only from them.
                device = bleDevice;
                BleManager.getInstance().notify(bleDevice, SEAL_SERVICE, SEAL_NOTIFY, new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        state.connection(true);
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        if (device == bleDevice) {
                            device = null;
                        }
                        // The link is dropped when this connect is still current, or when a newer
                        // connect went to a different seal; it is left alone when a newer connect
                        // to this same seal is under way.
                        if (connectionState == state || !bleDevice.getMac().equalsIgnoreCase(connectMac)) {
                            BleManager.getInstance().disconnect(bleDevice);
                        }
                        state.connection(false);
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        receive(data);
                    }
                });
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // Only a drop the app did not ask for, on the link in use, counts as lost;
                // disConnect clears device before disconnecting, so its own drop is ignored here.
                if (!isActiveDisConnected && device == bleDevice) {
                    linkLost();
                }
            }
        });
    }

    public static void disConnect() {
        // Fields are cleared before the disconnect call, so callbacks from the old link find they
        // are no longer current. Waiting commands then fail with ok = false, posted to the main
        // thread.
        BleDevice current = device;
        device = null;
        connectionState = null;
        connectMac = null;
        stampControl = null;
        if (current != null) {
            BleManager.getInstance().disconnect(current);
        }
        failPending();
    }

    /**
     * Presents the app key the page set with SDKLicense (RequestConfiger.zhiyin) to the seal.
     */
    public static void checkSecret(final CheckSealSecret callback) {
        // With no configuration or no app key, the frame goes out with an empty payload. The
        // reply's data is not passed on; only ok is.
        String key = RequestConfiger.zhiyin == null || RequestConfiger.zhiyin.getAppKey() == null
                ? "" : RequestConfiger.zhiyin.getAppKey();
        send(CHECK_SECRET, key.getBytes(StandardCharsets.UTF_8), new Answer() {
            @Override
            public void onAnswer(boolean ok, byte[] data) {
                callback.checkSecret(ok, new ResponseCheckData());
            }
        });
    }

    /**
     * Type 1 sets the seal's clock to time; any other type reads it.
     */
    public static void localTime(int type, Date time, final GetLocalTime callback) {
        // Setting sends the time as four big-endian bytes of Unix seconds; reading sends no
        // payload. The reply holds the status byte then four bytes of seconds, so a date needs at
        // least five bytes; otherwise it is null.
        byte[] payload = type == 1 && time != null ? seconds(time) : new byte[0];
        send(LOCAL_TIME, payload, new Answer() {
            @Override
            public void onAnswer(boolean ok, byte[] data) {
                callback.getLocalTime(ok, ok && data.length >= 5 ? new Date(readSeconds(data, 1) * 1000) : null);
            }
        });
    }

    /**
     * Switches the seal's alarm for a press held longer than the given seconds (1 on, 0 off).
     */
    public static void pressAlarm(int enable, int seconds, final GetPressAlarm callback) {
        // enable and seconds are each cut to one byte, so 300 is sent as 44. The callback gets the
        // reply's second byte, or 0 for a shorter reply.
        send(PRESS_ALARM, new byte[]{(byte) enable, (byte) seconds}, new Answer() {
            @Override
            public void onAnswer(boolean ok, byte[] data) {
                callback.getPressAlarm(ok, data.length >= 2 ? data[1] & 0xFF : 0);
            }
        });
    }

    /**
     * Switches the seal's alarm for a session left open longer than the given minutes (1 on, 0 off).
     */
    public static void overTime(int enable, int minutes, final GetOverTime callback) {
        // Same frame shape as pressAlarm, with the limit in minutes; minutes above 255 keep only
        // their low byte.
        send(OVER_TIME, new byte[]{(byte) enable, (byte) minutes}, new Answer() {
            @Override
            public void onAnswer(boolean ok, byte[] data) {
                callback.getOverTime(ok, data.length >= 2 ? data[1] & 0xFF : 0);
            }
        });
    }

    /**
     * Opens a session of useTimes stamps until validTime; the control then hears each stamp and
     * each refused press.
     */
    public static void startSeal(int useTimes, Date validTime, final StampControl control) {
        // The control is stored even when no session opens, and stays until disConnect or the next
        // startSeal.
        stampControl = control;
        if (validTime == null) {
            // A missing end time fails through the main-thread queue, so the control hears back
            // later rather than inside this call.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    control.startSealCallback(false);
                }
            });
            return;
        }
        byte[] until = seconds(validTime);
        // useTimes goes as two big-endian bytes, followed by the four bytes of the end time, so
        // 300 becomes 01 2C and only values up to 65535 fit.
        byte[] payload = {(byte) (useTimes >> 8), (byte) useTimes, until[0], until[1], until[2], until[3]};
        send(START_SEAL, payload, new Answer() {
            @Override
            public void onAnswer(boolean ok, byte[] data) {
                control.startSealCallback(ok);
            }
        });
    }

    private static void send(final int command, byte[] payload, final Answer answer) {
        synchronized (pending) {
            // The callback is parked before the write, so a reply that comes back quickly finds
            // it.
            pending.put(command, answer);
        }
        BleManager.getInstance().write(device, SEAL_SERVICE, SEAL_WRITE, frame(command, payload), new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
            }

            // A failed write takes its callback back out and fails it directly.
            @Override
            public void onWriteFailure(BleException exception) {
                synchronized (pending) {
                    pending.remove(command);
                }
                answer.onAnswer(false, new byte[0]);
            }
        });
    }

    private static void failPending() {
        final List<Answer> failed;
        synchronized (pending) {
            failed = new ArrayList<>(pending.values());
            pending.clear();
        }
        // The callbacks are copied and cleared under the lock, then failed later on the main
        // thread, outside it.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Answer answer : failed) {
                    answer.onAnswer(false, new byte[0]);
                }
            }
        });
    }

    /**
     * The last byte is the xor of every byte before it, header included. For command 0x03 with
     * payload 01 05 the frame is A5 03 02 01 05 followed by A0. The length byte holds payload
     * sizes only up to 255.
     */
    private static byte[] frame(int command, byte[] payload) {
        byte[] frame = new byte[payload.length + 4];
        frame[0] = (byte) HEAD;
        frame[1] = (byte) command;
        frame[2] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        frame[frame.length - 1] = xor(frame, frame.length - 1);
        return frame;
    }

    private static byte xor(byte[] data, int length) {
        byte sum = 0;
        for (int i = 0; i < length; i++) {
            sum ^= data[i];
        }
        return sum;
    }

    private static byte[] seconds(Date time) {
        // Whole seconds, truncated, written big-endian; only the low four bytes are sent.
        long seconds = time.getTime() / 1000;
        return new byte[]{(byte) (seconds >> 24), (byte) (seconds >> 16), (byte) (seconds >> 8), (byte) seconds};
    }

    private static long readSeconds(byte[] data, int from) {
        long value = 0;
        for (int i = from; i < from + 4; i++) {
            // Bytes are masked to 0..255 before shifting, so the result is the unsigned big-endian
            // value: 00 00 01 00 gives 256.
            value = (value << 8) | (data[i] & 0xFF);
        }
        return value;
    }

    /** A frame the seal notified (on the UI thread, as FastBle calls back). */
    private static void receive(byte[] frame) {
        // A frame is accepted only with the header, a length byte equal to the frame length minus
        // four, and a matching xor; anything else is dropped silently. For A5 83 01 00 plus its
        // checksum, length 5 and length byte 1 agree.
        if (frame.length < 4 || (frame[0] & 0xFF) != HEAD || (frame[2] & 0xFF) != frame.length - 4
                || xor(frame, frame.length - 1) != frame[frame.length - 1]) {
            return;
        }
        int command = frame[1] & 0xFF;
        byte[] data = Arrays.copyOfRange(frame, 3, frame.length - 1);
        StampControl control = stampControl;
        // The reports 0x90 and 0x91 also have the top bit set, so they are tested before the reply
        // branch. A stamp report carries a two-byte number then four bytes of seconds, so data 00
        // 07 followed by the time gives stamp 7. A 0x90 frame with under six data bytes falls
        // through to the reply branch and looks for command 0x10.
        if (command == STAMP && data.length >= 6) {
            if (control != null) {
                control.stampCallback(new ResponseUploadStampData(
                        ((data[0] & 0xFF) << 8) | (data[1] & 0xFF), new Date(readSeconds(data, 2) * 1000)));
            }
        } else if (command == ALARM) {
            if (control != null) {
                control.stampWarningCallback(new ResponseAlarmData());
            }
        } else if ((command & 0x80) != 0) {
            // A reply is its command with the top bit set, so 0x83 answers 0x03; a reply with no
            // data counts as failure.
            Answer answer;
            synchronized (pending) {
                answer = pending.remove(command & 0x7F);
            }
            if (answer != null) {
                answer.onAnswer(data.length > 0 && data[0] == 0, data);
            }
        }
    }

    private static void linkLost() {
        // Only device is cleared; the state still hears connection(false) here, and the failed
        // commands are posted to the main thread.
        device = null;
        ConnectionState state = connectionState;
        failPending();
        if (state != null) {
            state.connection(false);
        }
    }
}
