/*
 * Holds relative request paths as shared constants, each starting with "/". MORESEAL also ends
 * with "/", so something is expected to follow it.
 */
package com.dratetro.DigitalTrust.app;

import java.io.Serializable;

public class BaseAPI implements Serializable {
    public static final String T = "/";
    public static final String downloadFile = "/azt-file/file/downloadFileV2";
    public static final String internetPermission = "/azt-seal-wisdom/api/seal/use/internetPermission";

    public static final  String  MORESEAL = "/azt-seal-wisdom/api/seal/use/sealListInfo/";

}
