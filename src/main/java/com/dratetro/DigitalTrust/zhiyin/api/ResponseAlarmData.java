package com.dratetro.DigitalTrust.zhiyin.api;

/**
 * A press the seal refused (outside an open session, after its time or past its count).
 */
public class ResponseAlarmData {
}
