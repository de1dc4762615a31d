package com.dratetro.DigitalTrust.constant;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.dratetro.DigitalTrust.data.RequestConfiger;
import com.dratetro.DigitalTrust.utils.MyLog;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Driver of the HLSD portable seal (the device at RequestConfiger.macAddress). It writes the hex
 * frames of BleConstant ("EE 00 group command data FF") and reads the seal's answers
 * ("EE 01 command status [data] FF", status 00 = done) and its vibration reports ("EE 02 0C 01 FF").
 * The command methods block until the seal answers, so callers run them off the UI thread; the
 * PortableCallBack is told on the UI thread. The frames go over FastBle (write and notify on the
 * seal's serial service).
 */
public class PortableHelper {

    public interface PortableCallBack {
        void onConnect(boolean isConnect);

        void onDisConnect(boolean isDisConnect);

        void onVibration(boolean isVibration);

        void onDeviceClosed(boolean isDeviceClosed);

        void onNotFoundDevice(boolean isNotFoundDevice);
    }

    /** The GATT service the HLSD seal advertises, its notify and its write characteristic. */
    private static final String SEAL_SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";
    private static final String SEAL_NOTIFY = "0000fff1-0000-1000-8000-00805f9b34fb";
    private static final String SEAL_WRITE = "0000fff2-0000-1000-8000-00805f9b34fb";
    private static final long ANSWER_TIMEOUT = 5000;

    private static final PortableHelper instance = new PortableHelper();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final BlockingQueue<byte[]> answers = new LinkedBlockingQueue<>();
    private final Object commandLock = new Object();
    private volatile BleDevice device;
    private volatile PortableCallBack callBack;

    public static PortableHelper getInstance() {
        return instance;
    }

    public void init(Context context, PortableCallBack callBack) {
        connection(context, callBack);
    }

    /**
     * Connects the seal at RequestConfiger.macAddress, checks that it is switched on and turns its
     * vibration detection on.
     */
    public void connection(Context context, PortableCallBack callBack) {
        this.callBack = callBack;
        close();
        BleManager.getInstance().connect(RequestConfiger.macAddress, new BleGattCallback() {
            @Override
            public void onStartConnect() {
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                tell(Event.NOT_FOUND);
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                device = bleDevice;
                BleManager.getInstance().notify(bleDevice, SEAL_SERVICE, SEAL_NOTIFY, new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                checkSeal();
                            }
                        }).start();
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        close();
                        tell(Event.CLOSED);
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        receive(data);
                    }
                });
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                if (!isActiveDisConnected && device == bleDevice) {
                    device = null;
                    tell(Event.DISCONNECTED);
                }
            }
        });
    }

    private void checkSeal() {
        if (!command(BleConstant.BLE_CHECK_HOME_PAGE.getValue())) {
            close();
            tell(Event.CLOSED);
            return;
        }
        command(BleConstant.BLE_OPEN_VIBRATION_DETECTION.getValue());
        tell(Event.CONNECTED);
    }

    /** Sets the seal's clock to the phone's time. */
    public boolean setDate() {
        long seconds = System.currentTimeMillis() / 1000;
        return command(BleConstant.SET_DATE.getValue() + String.format(Locale.ROOT, "%08X", seconds) + "FF");
    }

    /** One stamp. */
    public boolean doSeal() {
        return command(BleConstant.BLE_USE_SEAL.getValue());
    }

    /** One stamp with a frame the caller built (e.g. a cross-page hold time). */
    public boolean doSeal(String hexCommand) {
        return command(hexCommand);
    }

    /** Takes the seal out of its anti-theft guard (unlocks it). */
    public boolean sendOut() {
        return command(BleConstant.BLE_PUT_SEAL.getValue());
    }

    /** Puts the seal back into its guard (locks it). */
    public boolean resetSealPosition() {
        return command(BleConstant.BLE_REPOSITION.getValue());
    }

    public boolean setSealName(String name) {
        StringBuilder hex = new StringBuilder(BleConstant.SET_SEAL_NAME.getValue());
        for (byte b : name.getBytes(StandardCharsets.UTF_8)) {
            hex.append(String.format(Locale.ROOT, "%02X", b & 0xFF));
        }
        return command(hex.append("FF").toString());
    }

    /** Drops the link (no onDisConnect for a close the app asked for). */
    public void close() {
        BleDevice current = device;
        device = null;
        if (current != null) {
            BleManager.getInstance().disconnect(current);
        }
    }

    /**
     * Writes one frame and waits for the seal's answer to that command; true when it answers
     * status 00.
     */
    private boolean command(String hexFrame) {
        synchronized (commandLock) {
            BleDevice current = device;
            byte[] frame = toBytes(hexFrame);
            MyLog.e("HLSD >> " + hexFrame);
            answers.clear();
            if (current == null || frame.length < 5) {
                return false;
            }
            BleManager.getInstance().write(current, SEAL_SERVICE, SEAL_WRITE, frame, new BleWriteCallback() {
                @Override
                public void onWriteSuccess(int current, int total, byte[] justWrite) {
                }

                @Override
                public void onWriteFailure(BleException exception) {
                    answers.offer(new byte[0]);
                }
            });
            long deadline = System.currentTimeMillis() + ANSWER_TIMEOUT;
            try {
                while (true) {
                    long wait = deadline - System.currentTimeMillis();
                    byte[] answer = wait > 0 ? answers.poll(wait, TimeUnit.MILLISECONDS) : null;
                    if (answer == null || answer.length == 0) {
                        return false;
                    }
                    if (answer.length >= 5 && answer[2] == frame[3]) {
                        return answer[3] == 0x00;
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    private static byte[] toBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    private enum Event { CONNECTED, DISCONNECTED, VIBRATION, CLOSED, NOT_FOUND }

    private void tell(final Event event) {
        final PortableCallBack target = callBack;
        if (target == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (event) {
                    case CONNECTED:
                        target.onConnect(true);
                        break;
                    case DISCONNECTED:
                        target.onDisConnect(true);
                        break;
                    case VIBRATION:
                        target.onVibration(true);
                        break;
                    case CLOSED:
                        target.onDeviceClosed(true);
                        break;
                    case NOT_FOUND:
                        target.onNotFoundDevice(true);
                        break;
                }
            }
        });
    }

    private void receive(byte[] data) {
        if (data.length >= 5 && (data[0] & 0xFF) == 0xEE && data[1] == 0x02 && data[2] == 0x0C) {
            tell(Event.VIBRATION);
        } else if (data.length >= 5 && (data[0] & 0xFF) == 0xEE && data[1] == 0x01) {
            answers.offer(data);
        }
    }
}
