// Stands in for FastBle's notify callback (com.clj.fastble.callback.BleNotifyCallback): the bytes
// the device notifies on the subscribed characteristic.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleNotifyCallback {

    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);
}
