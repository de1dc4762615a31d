package com.fenmevo.sdk.bean;

/**
 * The certificate DN the server returns for a device (its fields are not read here).
 */
public class Dn {
}
