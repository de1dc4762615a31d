// Stands in for a smart seal device (the hardware): the state every seal keeps and its one link
// to the phone. The kinds of seal (ZGJ, QUNJIE, HLSD, Zhiyin) extend it with their own commands.
package standin.device;

import java.util.Date;
import java.util.Locale;

public abstract class SealDevice {

    /** The phone side of the link; told when the link drops without the phone asking. */
    public interface Peer {
        void onLinkLost();
    }

    private final String name;
    private final String mac;
    private Peer peer;

    protected boolean locked = true;
    protected boolean sealOut;
    protected int battery = 80;
    protected String sealName = "";
    private long clockOffset;
    /** Stamps allowed in all, -1 for no limit. */
    protected int allowedStamps = -1;
    protected int stampsDone;
    protected boolean crossMode;
    protected boolean batchMode;

    protected SealDevice(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    static String plainMac(String mac) {
        return mac.replace(":", "").toUpperCase(Locale.ROOT);
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    /** The GATT service the device advertises; drivers scan for their kind of seal by it. */
    public abstract String getServiceUuid();

    public synchronized boolean isConnected() {
        return peer != null;
    }

    public synchronized boolean isLocked() {
        return locked;
    }

    public synchronized boolean isSealOut() {
        return sealOut;
    }

    public synchronized int getBattery() {
        return battery;
    }

    public synchronized void setBattery(int battery) {
        this.battery = battery;
    }

    public synchronized String getSealName() {
        return sealName;
    }

    /** The device's own clock, which the phone may set. */
    public synchronized Date getClock() {
        return new Date(System.currentTimeMillis() + clockOffset);
    }

    protected synchronized void setClock(Date date) {
        clockOffset = date.getTime() - System.currentTimeMillis();
    }

    public synchronized int getAllowedStamps() {
        return allowedStamps;
    }

    public synchronized void setAllowedStamps(int allowedStamps) {
        this.allowedStamps = allowedStamps;
    }

    public synchronized int getStampsDone() {
        return stampsDone;
    }

    public synchronized boolean isCrossMode() {
        return crossMode;
    }

    public synchronized boolean isBatchMode() {
        return batchMode;
    }

    protected synchronized boolean stampsLeft() {
        return allowedStamps < 0 || stampsDone < allowedStamps;
    }

    /**
     * Someone presses the seal onto paper. Returns true when the device lets it stamp; a refused
     * press leaves no stamp and is counted nowhere.
     */
    public abstract boolean press();

    synchronized boolean attach(Peer newPeer) {
        if (!SealDevices.inReach().contains(this)) {
            return false;
        }
        peer = newPeer;
        return true;
    }

    synchronized void detach(Peer oldPeer) {
        if (peer == oldPeer) {
            peer = null;
            onDetached();
        }
    }

    void loseLink() {
        Peer lost;
        synchronized (this) {
            lost = peer;
        }
        if (lost != null) {
            detach(lost);
            lost.onLinkLost();
        }
    }

    protected synchronized Peer peer() {
        return peer;
    }

    /** Called when the link ends; a seal ends its running session then. */
    protected void onDetached() {
    }

    /** Bytes the phone wrote to the device (byte-speaking seals override this). */
    protected void onWrite(byte[] data) {
    }

    /** Sends bytes to the phone as a notification, if a phone is linked. */
    protected void notifyPhone(byte[] data) {
        Peer current = peer();
        if (current instanceof BleTransport.Link) {
            ((BleTransport.Link) current).deliver(data);
        }
    }
}
