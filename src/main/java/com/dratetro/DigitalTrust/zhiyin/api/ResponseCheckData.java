package com.dratetro.DigitalTrust.zhiyin.api;

/**
 * The seal's answer to the key check.
 */
public class ResponseCheckData {
}
