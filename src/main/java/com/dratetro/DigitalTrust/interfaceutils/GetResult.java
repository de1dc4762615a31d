/*
 * Callback that receives a success flag and an accompanying string result.
 */
package com.dratetro.DigitalTrust.interfaceutils;

public interface GetResult {
    void getResult(boolean result,String string);
}
