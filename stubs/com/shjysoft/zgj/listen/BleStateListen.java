// Stands in for the ZGJ seal-machine SDK's link-state listener (com.shjysoft.zgj).
package com.shjysoft.zgj.listen;

public interface BleStateListen {
    void bluetoothDisconnect(String message);
}
