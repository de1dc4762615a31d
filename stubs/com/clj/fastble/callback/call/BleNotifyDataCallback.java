// Stands in for the modified FastBle's text notification callback
// (com.clj.fastble.callback.call.BleNotifyDataCallback): one call per line the seal sends.
package com.clj.fastble.callback.call;

import com.clj.fastble.exception.BleException;

public abstract class BleNotifyDataCallback {

    public abstract void onIndicateSuccess();

    public abstract void onIndicateFailure(BleException exception);

    public abstract void onDataResult(String data);
}
