package com.dratetro.DigitalTrust.zhiyin.callback;

/**
 * The link to the seal: true once connected, false when connecting failed or the link dropped.
 */
public interface ConnectionState {
    void connection(boolean isConnect);
}
