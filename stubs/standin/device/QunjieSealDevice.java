// Stands in for the QUNJIE smart seal, which speaks "#...$" text lines over a BLE serial service:
// it answers the battery query, unlocks for a number of stamps, takes the seal out, pulls it back,
// switches to cross-page stamping, and reports each stamp and the relock as lines of its own.
package standin.device;

import java.nio.charset.StandardCharsets;

public class QunjieSealDevice extends SealDevice {

    /** Stamps left of the running unlock. */
    private int unlockedFor;

    public QunjieSealDevice(String name, String mac) {
        super(name, mac);
    }

    @Override
    public String getServiceUuid() {
        return "0000ffe0-0000-1000-8000-00805f9b34fb";
    }

    @Override
    protected void onWrite(byte[] data) {
        String line = new String(data, StandardCharsets.UTF_8).trim();
        String reply = answer(line);
        if (reply != null) {
            say(reply);
        }
    }

    private synchronized String answer(String line) {
        if (!line.startsWith("#") || !line.endsWith("$")) {
            return null;
        }
        String command = line.substring(1, line.length() - 1);
        String value = command.contains("=") ? command.substring(command.indexOf('=') + 1) : "";
        if (command.equals("batval")) {
            return "#batper=" + battery + "$";
        } else if (command.startsWith("C0ULK=")) {
            int count = parse(value);
            if (count <= 0 || !stampsLeft()) {
                return "#SEALEND=0$";
            }
            locked = false;
            unlockedFor = count;
            return "#SealUnlock$";
        } else if (command.equals("C1GOS")) {
            sealOut = true;
            return "#sealoutsuccess$";
        } else if (command.equals("BACKWARD")) {
            sealOut = false;
            relock();
            return "#SEALEND=0$";
        } else if (command.startsWith("SetUsedSealType=")) {
            int type = parse(value);
            if (type < 0 || !stampsLeft()) {
                return "#SetUsedSealTypeFAIL";
            }
            crossMode = type == 8;
            return "#SetUsedSealTypeOK$";
        }
        return null;
    }

    private static int parse(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void relock() {
        locked = true;
        unlockedFor = 0;
        crossMode = false;
    }

    @Override
    protected synchronized void onDetached() {
        relock();
    }

    @Override
    public boolean press() {
        int left;
        synchronized (this) {
            if (locked || unlockedFor <= 0 || !stampsLeft()) {
                return false;
            }
            stampsDone++;
            crossMode = false;
            left = --unlockedFor;
            if (left == 0) {
                relock();
            }
        }
        say("#UNUSED=" + left + "$");
        if (left == 0) {
            say("#SEALEND=0$");
        }
        return true;
    }

    private void say(String line) {
        notifyPhone(line.getBytes(StandardCharsets.UTF_8));
    }
}
