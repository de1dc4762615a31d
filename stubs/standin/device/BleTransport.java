// Stands in for the Android Bluetooth LE stack (scan, GATT connect, characteristic write and
// notification) between the FastBle stand-in and a stand-in seal; Robolectric has no GATT peer.
package standin.device;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BleTransport {

    /** Receives what the device notifies, on the Bluetooth thread (as GATT callbacks arrive). */
    public interface Receiver {
        void onReceive(byte[] data);

        void onLinkLost();
    }

    /** One advertisement seen by a scan. */
    public static final class Found {
        public final String name;
        public final String mac;

        Found(String name, String mac) {
            this.name = name;
            this.mac = mac;
        }
    }

    private static final ExecutorService RADIO = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "ble-radio");
        thread.setDaemon(true);
        return thread;
    });

    private BleTransport() {
    }

    /** The seals advertising the given service now (all seals for null). */
    public static List<Found> scan(String serviceUuid) {
        List<Found> found = new ArrayList<>();
        for (SealDevice device : SealDevices.inReach()) {
            if (serviceUuid == null || device.getServiceUuid().equalsIgnoreCase(serviceUuid)) {
                found.add(new Found(device.getName(), device.getMac()));
            }
        }
        return found;
    }

    /** Opens a link to the seal with this MAC; null when it is not in reach. */
    public static Link connect(String mac, Receiver receiver) {
        SealDevice device = SealDevices.find(mac);
        if (device == null) {
            return null;
        }
        Link link = new Link(device, receiver);
        return device.attach(link) ? link : null;
    }

    public static final class Link implements SealDevice.Peer {
        private final SealDevice device;
        private final Receiver receiver;
        private volatile boolean open = true;

        Link(SealDevice device, Receiver receiver) {
            this.device = device;
            this.receiver = receiver;
        }

        public String getMac() {
            return device.getMac();
        }

        public boolean isOpen() {
            return open;
        }

        /** Writes bytes to the device; false when the link is closed. */
        public boolean write(byte[] data) {
            if (!open) {
                return false;
            }
            final byte[] copy = data.clone();
            RADIO.execute(() -> {
                if (open) {
                    device.onWrite(copy);
                }
            });
            return true;
        }

        /** Closes the link from the phone side (no link-lost report). */
        public void close() {
            if (open) {
                open = false;
                device.detach(this);
            }
        }

        void deliver(byte[] data) {
            final byte[] copy = data.clone();
            RADIO.execute(() -> {
                if (open) {
                    receiver.onReceive(copy);
                }
            });
        }

        @Override
        public void onLinkLost() {
            open = false;
            RADIO.execute(receiver::onLinkLost);
        }
    }
}
