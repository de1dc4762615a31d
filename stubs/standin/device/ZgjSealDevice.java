// Stands in for the ZGJ seal machine that the vendor SDK (com.shjysoft.zgj) drives: it keeps its
// lock (with an optional time limit), batch and cross-page mode, the infrared area, the stamp counts,
// answers each SDK call from that state and reports manual stamps and refused ones as events.
package standin.device;

import android.os.SystemClock;

public class ZgjSealDevice extends SealDevice {

    public static final String OK = "0";
    public static final String NOT_FOUND = "1001";
    public static final String NOT_CONNECTED = "1002";
    public static final String LOCKED = "1103";
    public static final String USED_UP = "1104";
    public static final String NOT_IN_AREA = "2901";

    /** One answer of the machine: error code ("0" = done), text, status ("1" = done). */
    public static final class Answer {
        public final String errorCode;
        public final String content;
        public final String status;

        public Answer(String errorCode, String content, String status) {
            this.errorCode = errorCode;
            this.content = content;
            this.status = status;
        }

        public static Answer ok(String content) {
            return new Answer(OK, content, "1");
        }

        public static Answer fail(String errorCode, String content) {
            return new Answer(errorCode, content, "0");
        }
    }

    /** What the machine reports on its own, besides the answers to commands. */
    public interface Events extends Peer {
        /** A manual stamp was made (status 1). */
        void onHandBack(int status, Answer answer);

        /** Where that stamp was made: content "01", status "1" inside the camera's area. */
        void onLocation(Answer answer);

        /** Also told for a stamp made in batch mode; content = stamps done. */
        void onAutoStamp(Answer answer);

        /** A press the machine refused. */
        void onIllegalUse(Answer answer);
    }

    private boolean inArea = true;
    /** End of a timed unlock on the elapsed-time clock, 0 for none. */
    private long unlockUntil;
    private int crossSeconds;
    private int shownQr = -1;

    public ZgjSealDevice(String name, String mac) {
        super(name, mac);
    }

    @Override
    public String getServiceUuid() {
        return "0000ffb0-0000-1000-8000-00805f9b34fb";
    }

    /** Locks or unlocks the machine at the machine itself (as its keeper would). */
    public synchronized void setLocked(boolean locked) {
        this.locked = locked;
        unlockUntil = 0;
    }

    /** The seal is moved into or out of the infrared area under the camera. */
    public synchronized void setInArea(boolean inArea) {
        this.inArea = inArea;
    }

    public synchronized boolean isInArea() {
        return inArea;
    }

    public synchronized int getCrossSeconds() {
        return crossSeconds;
    }

    /** The QR content number last shown on the machine's screen, -1 for none. */
    public synchronized int getShownQr() {
        return shownQr;
    }

    @Override
    public synchronized boolean isLocked() {
        if (!locked && unlockUntil > 0 && SystemClock.elapsedRealtime() >= unlockUntil) {
            locked = true;
            unlockUntil = 0;
        }
        return locked;
    }

    public boolean connect(Events events) {
        return attach(events);
    }

    public void disconnect(Events events) {
        detach(events);
    }

    private Answer refusal() {
        if (!isConnected()) {
            return Answer.fail(NOT_CONNECTED, "设备未连接");
        }
        return null;
    }

    private Answer stampRefusal() {
        Answer refusal = refusal();
        if (refusal != null) {
            return refusal;
        }
        if (isLocked()) {
            return Answer.fail(LOCKED, "设备已锁定");
        }
        if (!stampsLeft()) {
            return Answer.fail(USED_UP, "用印次数已用完");
        }
        return null;
    }

    /** Unlocks; with seconds > 0 the machine locks itself again after that time. */
    public synchronized Answer unlock(int seconds) {
        Answer refusal = refusal();
        if (refusal != null) {
            return refusal;
        }
        locked = false;
        unlockUntil = seconds > 0 ? SystemClock.elapsedRealtime() + seconds * 1000L : 0;
        return Answer.ok("设备已解锁");
    }

    public synchronized Answer lock() {
        Answer refusal = refusal();
        if (refusal != null) {
            return refusal;
        }
        locked = true;
        unlockUntil = 0;
        batchMode = false;
        crossMode = false;
        return Answer.ok("设备已锁定");
    }

    /** Pushes the seal out of the machine, ready for use. */
    public synchronized Answer sealOut() {
        Answer refusal = refusal();
        if (refusal != null) {
            return refusal;
        }
        sealOut = true;
        locked = false;
        unlockUntil = 0;
        return Answer.ok("出章成功");
    }

    /** Pulls the seal back in and locks it. */
    public synchronized Answer sealIn() {
        Answer refusal = refusal();
        if (refusal != null) {
            return refusal;
        }
        sealOut = false;
        locked = true;
        unlockUntil = 0;
        batchMode = false;
        crossMode = false;
        return Answer.ok("收章成功");
    }

    /** The machine stamps the document under it once. */
    public synchronized Answer stamp() {
        Answer refusal = stampRefusal();
        if (refusal != null) {
            return refusal;
        }
        stampsDone++;
        crossMode = false;
        return Answer.ok("盖章成功");
    }

    /** A trial stamp on the machine's own test paper; not counted. */
    public synchronized Answer testStamp() {
        Answer refusal = stampRefusal();
        return refusal != null ? refusal : Answer.ok("测试盖章成功");
    }

    /** The machine stamps across the page edge, holding the seal for the given seconds. */
    public synchronized Answer crossStamp(int seconds) {
        Answer refusal = stampRefusal();
        if (refusal != null) {
            return refusal;
        }
        crossSeconds = seconds;
        stampsDone++;
        crossMode = false;
        return Answer.ok("骑缝盖章成功");
    }

    public synchronized Answer checkInfrared() {
        Answer refusal = refusal();
        if (refusal != null) {
            return refusal;
        }
        return inArea ? Answer.ok("印章在识别区域内") : Answer.fail(NOT_IN_AREA, "印章已移出识别区域");
    }

    public synchronized Answer startBatch() {
        Answer refusal = refusal();
        if (refusal != null) {
            return refusal;
        }
        if (isLocked()) {
            return Answer.fail(LOCKED, "设备已锁定");
        }
        batchMode = true;
        return Answer.ok("批量盖章已开始");
    }

    public synchronized Answer endBatch() {
        Answer refusal = refusal();
        if (refusal != null) {
            return refusal;
        }
        batchMode = false;
        return Answer.ok("批量盖章已结束");
    }

    /** The next manual stamp is a cross-page one. */
    public synchronized Answer setCrossMode() {
        Answer refusal = refusal();
        if (refusal != null) {
            return refusal;
        }
        crossMode = true;
        return Answer.ok("骑缝模式已开启");
    }

    public synchronized Answer setCrossTime(int seconds) {
        Answer refusal = refusal();
        if (refusal != null) {
            return refusal;
        }
        crossSeconds = seconds;
        return Answer.ok("骑缝时间已设置");
    }

    public synchronized Answer setSealName(String name) {
        Answer refusal = refusal();
        if (refusal != null) {
            return refusal;
        }
        sealName = name;
        return Answer.ok("印章名称修改成功");
    }

    public synchronized Answer showQR(int info) {
        Answer refusal = refusal();
        if (refusal != null) {
            return refusal;
        }
        shownQr = info;
        return Answer.ok("二维码已显示");
    }

    public synchronized void setBatch(boolean batch) {
        batchMode = batch;
    }

    @Override
    protected synchronized void onDetached() {
        batchMode = false;
        crossMode = false;
    }

    /** A person stamps with the machine's handle. */
    @Override
    public boolean press() {
        Events events;
        Answer refusal;
        boolean batch;
        boolean inside;
        int done;
        synchronized (this) {
            Peer current = peer();
            events = current instanceof Events ? (Events) current : null;
            refusal = isLocked() ? Answer.fail(LOCKED, "设备已锁定")
                    : !stampsLeft() ? Answer.fail(USED_UP, "用印次数已用完") : null;
            if (refusal == null) {
                stampsDone++;
                crossMode = false;
            }
            batch = batchMode;
            inside = inArea;
            done = stampsDone;
        }
        if (events != null) {
            if (refusal != null) {
                events.onIllegalUse(refusal);
            } else {
                events.onHandBack(1, Answer.ok("盖章成功"));
                events.onLocation(new Answer(OK, "01", inside ? "1" : "0"));
                if (batch) {
                    events.onAutoStamp(Answer.ok(String.valueOf(done)));
                }
            }
        }
        return refusal == null;
    }
}
