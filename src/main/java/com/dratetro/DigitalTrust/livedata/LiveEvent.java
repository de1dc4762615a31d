package com.dratetro.DigitalTrust.livedata;

/**
 * One LiveEventBus message on Common.KEY: an event code of Common and its payload (a text or any
 * object, e.g. Object[]{Boolean connected, message} for BLE_CONNECT_STATUS).
 */
public class LiveEvent {

    private int type;
    private Object object;

    public LiveEvent(int type) {
        this.type = type;
    }

    public LiveEvent(int type, String flag) {
        this.type = type;
        this.object = flag;
    }

    public LiveEvent(int type, Object object) {
        this.type = type;
        this.object = object;
    }

    public int getType() {
        return type;
    }

    public Object getObject() {
        return object;
    }
}
