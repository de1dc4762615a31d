// Stands in for the radio neighbourhood of the phone: the seal devices that are switched on and in
// Bluetooth reach. Tests and the start put stand-in devices here and read their state back.
package standin.device;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SealDevices {

    private static final List<SealDevice> REACH = new CopyOnWriteArrayList<>();

    private SealDevices() {
    }

    /** Switches the device on within reach, so scans find it and drivers can connect to it. */
    public static <T extends SealDevice> T putInReach(T device) {
        if (!REACH.contains(device)) {
            REACH.add(device);
        }
        return device;
    }

    /** The device leaves reach (or is switched off): a phone connected to it loses the link. */
    public static void takeOutOfReach(SealDevice device) {
        REACH.remove(device);
        device.loseLink();
    }

    /** The device in reach with this MAC, colons and case ignored; null when none. */
    public static SealDevice find(String mac) {
        if (mac == null) {
            return null;
        }
        String key = SealDevice.plainMac(mac);
        for (SealDevice device : REACH) {
            if (SealDevice.plainMac(device.getMac()).equals(key)) {
                return device;
            }
        }
        return null;
    }

    /** Every device in reach, in the order they were put there. */
    public static List<SealDevice> inReach() {
        return new ArrayList<>(REACH);
    }

    /** Takes every device out of reach. */
    public static void clear() {
        for (SealDevice device : REACH) {
            takeOutOfReach(device);
        }
    }
}
