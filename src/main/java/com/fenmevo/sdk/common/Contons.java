/*
 * Marker strings that identify the kinds of QR sign content: document, PC, soft and YHT.
 */
package com.fenmevo.sdk.common;

public class Contons {

    public static final String QR_SIGN_DOC = "<aztQrSign>";
    public static final String QR_SIGN_PC = "<aztYXDPCQrSign>";

    public static final String QR_SIGN_SOFT = "<softsign>";

    public static final String QR_SIGN_YHT= "<aztQrSignYHT>";
}
