// Stands in for the HLSD portable seal, which takes "EE 00 group command data FF" hex frames over
// BLE: it answers each frame with "EE 01 command status [data] FF" (status 00 done, 01 locked,
// 02 no stamps left, 03 switched off, 04 unknown) from its state, and reports handling of a
// locked seal as a vibration frame "EE 02 0C 01 FF" while vibration detection is on.
package standin.device;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;

public class HlsdSealDevice extends SealDevice {

    private static final int OK = 0x00;
    private static final int LOCKED = 0x01;
    private static final int USED_UP = 0x02;
    private static final int SWITCHED_OFF = 0x03;
    private static final int UNKNOWN = 0x04;

    private boolean standby;
    private boolean vibrationDetection;

    public HlsdSealDevice(String name, String mac) {
        super(name, mac);
    }

    @Override
    public String getServiceUuid() {
        return "0000fff0-0000-1000-8000-00805f9b34fb";
    }

    /** Takes the seal out of its guard (unlocked) or puts it back (locked), by hand. */
    public synchronized void setLocked(boolean locked) {
        this.locked = locked;
        sealOut = !locked;
    }

    /** In standby the seal still advertises, but its screen is off and it does no work. */
    public synchronized void setStandby(boolean standby) {
        this.standby = standby;
    }

    public synchronized boolean isVibrationDetection() {
        return vibrationDetection;
    }

    @Override
    protected void onWrite(byte[] frame) {
        if (frame.length < 5 || (frame[0] & 0xFF) != 0xEE || (frame[frame.length - 1] & 0xFF) != 0xFF) {
            return;
        }
        int command = frame[3] & 0xFF;
        byte[] data = Arrays.copyOfRange(frame, 4, frame.length - 1);
        byte[] extra = new byte[0];
        int status;
        synchronized (this) {
            if (standby) {
                status = SWITCHED_OFF;
            } else {
                switch (command) {
                    case 0x01:
                        status = locked ? LOCKED : !stampsLeft() ? USED_UP : OK;
                        if (status == OK) {
                            stampsDone++;
                        }
                        break;
                    case 0x04:
                        sealOut = true;
                        locked = false;
                        status = OK;
                        break;
                    case 0x05:
                        sealOut = false;
                        locked = true;
                        status = OK;
                        break;
                    case 0x08:
                        status = OK;
                        break;
                    case 0x0B:
                        long seconds = 0;
                        for (byte b : data) {
                            seconds = (seconds << 8) | (b & 0xFF);
                        }
                        setClock(new Date(seconds * 1000));
                        status = OK;
                        break;
                    case 0x0C:
                        vibrationDetection = data.length > 0 && data[0] == 0x01;
                        status = OK;
                        break;
                    case 0x0E:
                        sealName = new String(data, StandardCharsets.UTF_8);
                        status = OK;
                        break;
                    case 0x0F:
                        extra = new byte[]{(byte) battery};
                        status = OK;
                        break;
                    default:
                        status = UNKNOWN;
                        break;
                }
            }
        }
        byte[] reply = new byte[5 + extra.length];
        reply[0] = (byte) 0xEE;
        reply[1] = 0x01;
        reply[2] = (byte) command;
        reply[3] = (byte) status;
        System.arraycopy(extra, 0, reply, 4, extra.length);
        reply[reply.length - 1] = (byte) 0xFF;
        notifyPhone(reply);
    }

    @Override
    protected synchronized void onDetached() {
        vibrationDetection = false;
    }

    /** Someone stamps with the seal by hand; a locked seal refuses and, if watched, reports it. */
    @Override
    public boolean press() {
        boolean alarm;
        synchronized (this) {
            if (!locked && stampsLeft() && !standby) {
                stampsDone++;
                return true;
            }
            alarm = vibrationDetection;
        }
        if (alarm) {
            notifyPhone(new byte[]{(byte) 0xEE, 0x02, 0x0C, 0x01, (byte) 0xFF});
        }
        return false;
    }
}
