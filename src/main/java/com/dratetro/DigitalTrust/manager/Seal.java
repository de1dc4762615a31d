package com.dratetro.DigitalTrust.manager;

import com.dratetro.DigitalTrust.bean.ZGJBean;

/**
 * Contract between a seal-device manager and its screen.
 */
public interface Seal {

    /**
     * Result of a connection attempt.
     */
    interface SealCallback {
        void connBlueResult(boolean isConnected, ZGJBean bean);
    }

    /**
     * What a seal-device manager does: connect and reconnect, ordinary, straddle (cross-page) and
     * batch stamping, close and release.
     */
    interface SealListener {
        void initDevice();

        void connectionBLE();

        void resetConnectionBLE();

        void SealBatch();

        void SealCrdinary();

        void SealStraddle();

        void closeBLE();

        void destoryBLE();
    }
}
