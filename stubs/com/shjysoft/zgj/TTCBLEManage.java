// Stands in for the ZGJ seal-machine SDK (com.shjysoft.zgj): each call runs one command on the
// stand-in machine (standin.device.ZgjSealDevice) and returns its JSON answer {content, errorCode,
// status}; the machine's own reports reach the listeners on the SDK's worker thread.
package com.shjysoft.zgj;

import android.content.Context;

import com.shjysoft.zgj.listen.BleStateListen;
import com.shjysoft.zgj.listen.UseSealListen;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.device.SealDevice;
import standin.device.SealDevices;
import standin.device.ZgjSealDevice;
import standin.device.ZgjSealDevice.Answer;

public class TTCBLEManage {

    public interface InstructionListen {
        /** Raw error code of each answered command. */
        void instructionCallBack(String code);

        void bluetoothDisconnect(String message);

        void bracketCallBack(String code);

        void moveRedRange(String path);
    }

    private interface Command {
        Answer run(ZgjSealDevice machine);
    }

    private static final TTCBLEManage INSTANCE = new TTCBLEManage();

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "zgj-sdk");
        thread.setDaemon(true);
        return thread;
    });
    private volatile InstructionListen instructionListen;
    private volatile BleStateListen bleStateListen;
    private volatile UseSealListen useSealListen;
    private ZgjSealDevice device;
    private MachineLink link;

    public static TTCBLEManage getInstance() {
        return INSTANCE;
    }

    public TTCBLEManage withContext(Context context) {
        return this;
    }

    public TTCBLEManage create() {
        return this;
    }

    public void setInstructionListen(InstructionListen listen) {
        instructionListen = listen;
    }

    public void setBleStateListen(BleStateListen listen) {
        bleStateListen = listen;
    }

    public void setUseSealListen(UseSealListen listen) {
        useSealListen = listen;
    }

    public synchronized void setBatch(boolean batch) {
        if (device != null) {
            device.setBatch(batch);
        }
    }

    public synchronized String connectDevice(String mac) {
        closeLink();
        SealDevice found = SealDevices.find(mac);
        MachineLink newLink = new MachineLink();
        if (!(found instanceof ZgjSealDevice) || !((ZgjSealDevice) found).connect(newLink)) {
            return answer(Answer.fail(ZgjSealDevice.NOT_FOUND, "未找到设备"));
        }
        device = (ZgjSealDevice) found;
        link = newLink;
        return answer(Answer.ok("连接成功"));
    }

    public synchronized String disConnectDevice() {
        closeLink();
        return answer(Answer.ok("断开连接成功"));
    }

    public String unlock(int seconds) {
        return run(machine -> machine.unlock(seconds));
    }

    public String lock() {
        return run(ZgjSealDevice::lock);
    }

    public String sealOut() {
        return run(ZgjSealDevice::sealOut);
    }

    public String sealIn() {
        return run(ZgjSealDevice::sealIn);
    }

    public String stamp() {
        return run(ZgjSealDevice::stamp);
    }

    public String testStamp() {
        return run(ZgjSealDevice::testStamp);
    }

    public String crossStamp(int seconds) {
        return run(machine -> machine.crossStamp(seconds));
    }

    public String checkInfrared() {
        return run(ZgjSealDevice::checkInfrared);
    }

    public String startBatch() {
        return run(ZgjSealDevice::startBatch);
    }

    public String endBatch() {
        return run(ZgjSealDevice::endBatch);
    }

    public String setCrossMode() {
        return run(ZgjSealDevice::setCrossMode);
    }

    public String setCrossTime(int seconds) {
        return run(machine -> machine.setCrossTime(seconds));
    }

    public String setSealName(String name) {
        return run(machine -> machine.setSealName(name));
    }

    public String showQR(int info) {
        return run(machine -> machine.showQR(info));
    }

    private synchronized String run(Command command) {
        Answer answer = device == null
                ? Answer.fail(ZgjSealDevice.NOT_CONNECTED, "设备未连接") : command.run(device);
        return answer(answer);
    }

    private String answer(Answer answer) {
        final String code = answer.errorCode;
        worker.execute(() -> {
            InstructionListen listen = instructionListen;
            if (listen != null) {
                listen.instructionCallBack(code);
            }
        });
        return toJson(answer);
    }

    private void closeLink() {
        if (device != null) {
            device.disconnect(link);
        }
        device = null;
        link = null;
    }

    private static String toJson(Answer answer) {
        try {
            return new JSONObject()
                    .put("content", answer.content)
                    .put("errorCode", answer.errorCode)
                    .put("status", answer.status)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private final class MachineLink implements ZgjSealDevice.Events {

        @Override
        public void onHandBack(int status, Answer answer) {
            String json = toJson(answer);
            worker.execute(() -> {
                UseSealListen listen = useSealListen;
                if (listen != null) {
                    listen.handBack(status, json);
                }
            });
        }

        @Override
        public void onLocation(Answer answer) {
            String json = toJson(answer);
            worker.execute(() -> {
                UseSealListen listen = useSealListen;
                if (listen != null) {
                    listen.autoLoction(json);
                }
            });
        }

        @Override
        public void onAutoStamp(Answer answer) {
            String json = toJson(answer);
            worker.execute(() -> {
                UseSealListen listen = useSealListen;
                if (listen != null) {
                    listen.autoStamp(json);
                }
            });
        }

        @Override
        public void onIllegalUse(Answer answer) {
            String json = toJson(answer);
            worker.execute(() -> {
                UseSealListen listen = useSealListen;
                if (listen != null) {
                    listen.sealIllegalUse(json);
                }
            });
        }

        @Override
        public void onLinkLost() {
            synchronized (TTCBLEManage.this) {
                if (link == this) {
                    device = null;
                    link = null;
                }
            }
            worker.execute(() -> {
                BleStateListen state = bleStateListen;
                if (state != null) {
                    state.bluetoothDisconnect("设备已断开连接");
                }
                InstructionListen listen = instructionListen;
                if (listen != null) {
                    listen.bluetoothDisconnect("设备已断开连接");
                }
            });
        }
    }
}
