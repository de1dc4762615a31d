// Stands in for the Zhiyin smart seal, which takes frames "A5 cmd len payload xor" over BLE and
// answers "A5 cmd|80 len status [data] xor": 01 checks the app key against its secret, 02 sets
// (4 bytes of seconds) or reads its clock, 03/04 set press alarm and over-time, 05 opens a stamping
// session for a number of stamps until a time. It reports each stamp (event 90: number, time) and
// each refused press (event 91: reason 1 locked, 2 expired, 3 none left, time).
package standin.device;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;

public class ZhiyinSealDevice extends SealDevice {

    private static final int HEAD = 0xA5;

    private String secret;
    private int pressAlarmSeconds;
    private int overTimeMinutes;
    private long validUntil;
    private int sessionLeft;

    public ZhiyinSealDevice(String name, String mac) {
        super(name, mac);
    }

    @Override
    public String getServiceUuid() {
        return "0000ff00-0000-1000-8000-00805f9b34fb";
    }

    /** The key an app must present; null accepts any app. */
    public synchronized void setSecret(String secret) {
        this.secret = secret;
    }

    public synchronized int getPressAlarmSeconds() {
        return pressAlarmSeconds;
    }

    public synchronized int getOverTimeMinutes() {
        return overTimeMinutes;
    }

    @Override
    protected void onWrite(byte[] frame) {
        if (frame.length < 4 || (frame[0] & 0xFF) != HEAD || xor(frame, frame.length - 1) != frame[frame.length - 1]
                || (frame[2] & 0xFF) != frame.length - 4) {
            return;
        }
        int command = frame[1] & 0xFF;
        byte[] payload = Arrays.copyOfRange(frame, 3, frame.length - 1);
        byte[] answer;
        synchronized (this) {
            switch (command) {
                case 0x01:
                    String key = new String(payload, StandardCharsets.UTF_8);
                    answer = status(secret == null || secret.equals(key));
                    break;
                case 0x02:
                    if (payload.length == 4) {
                        setClock(new Date(readInt(payload, 0) * 1000L));
                    }
                    answer = withTime(getClock().getTime(), 0);
                    break;
                case 0x03:
                    pressAlarmSeconds = payload[0] == 1 ? payload[1] & 0xFF : 0;
                    answer = new byte[]{0, (byte) pressAlarmSeconds};
                    break;
                case 0x04:
                    overTimeMinutes = payload[0] == 1 ? payload[1] & 0xFF : 0;
                    answer = new byte[]{0, (byte) overTimeMinutes};
                    break;
                case 0x05:
                    int count = ((payload[0] & 0xFF) << 8) | (payload[1] & 0xFF);
                    long until = readInt(payload, 2) * 1000L;
                    boolean open = count > 0 && until > getClock().getTime() && stampsLeft();
                    if (open) {
                        locked = false;
                        sessionLeft = count;
                        validUntil = until;
                    }
                    answer = status(open);
                    break;
                default:
                    return;
            }
        }
        notifyPhone(frame(command | 0x80, answer));
    }

    private static byte[] status(boolean ok) {
        return new byte[]{(byte) (ok ? 0 : 1)};
    }

    private static long readInt(byte[] data, int from) {
        long value = 0;
        for (int i = from; i < from + 4; i++) {
            value = (value << 8) | (data[i] & 0xFF);
        }
        return value;
    }

    private static byte xor(byte[] data, int length) {
        byte sum = 0;
        for (int i = 0; i < length; i++) {
            sum ^= data[i];
        }
        return sum;
    }

    private static byte[] frame(int command, byte[] payload) {
        byte[] frame = new byte[payload.length + 4];
        frame[0] = (byte) HEAD;
        frame[1] = (byte) command;
        frame[2] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        frame[frame.length - 1] = xor(frame, frame.length - 1);
        return frame;
    }

    /** The given leading bytes, then the time as 4 bytes of seconds. */
    private static byte[] withTime(long millis, int... head) {
        long seconds = millis / 1000;
        byte[] data = new byte[head.length + 4];
        for (int i = 0; i < head.length; i++) {
            data[i] = (byte) head[i];
        }
        for (int i = 0; i < 4; i++) {
            data[head.length + i] = (byte) (seconds >> (24 - 8 * i));
        }
        return data;
    }

    @Override
    protected synchronized void onDetached() {
        locked = true;
        sessionLeft = 0;
    }

    /** Someone stamps with the seal: inside an open session it counts, otherwise it alarms. */
    @Override
    public boolean press() {
        byte[] event;
        boolean stamped;
        synchronized (this) {
            long now = getClock().getTime();
            int reason = 0;
            if (locked) {
                reason = 1;
            } else if (now > validUntil) {
                reason = 2;
            } else if (sessionLeft <= 0 || !stampsLeft()) {
                reason = 3;
            }
            stamped = reason == 0;
            if (stamped) {
                stampsDone++;
                sessionLeft--;
                event = frame(0x90, withTime(now, stampsDone >> 8, stampsDone));
                if (sessionLeft == 0) {
                    locked = true;
                }
            } else {
                locked = true;
                sessionLeft = 0;
                event = frame(0x91, withTime(now, reason));
            }
        }
        notifyPhone(event);
        return stamped;
    }
}
