package com.zenrilio;

/**
 * Outcome of a scan: ok, a text for the user when not ok, and the result.
 */
public interface GetBaseScanResult {
    void onResult(boolean ok, String instructions, String result);
}
