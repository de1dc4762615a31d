/*
 * Static storage path settings; cameraPath and videoPath are built once at class initialization
 * from the external storage root and FileUtil.getSDPath(), while sdpath and filePath start null
 * for other code to assign.
 */
package com.dratetro.DigitalTrust.data;

import android.os.Environment;

import com.dratetro.DigitalTrust.utils.FileUtil;

import java.io.File;

public class Constants {
    public static String sdpath;    // SD卡的目录
    public static final String BASE_CACHE_PDF = "WisdomSeal/pdf";    // 离线缓存,存放pdf的路径
    public static final String LOCAL_VIDEOCACHE_PATH = "WisdomSeal/Video";    // 在线视频缓存路径
    public static String filePath;
    public static String cameraPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "WisdomSeal" + File.separator + "Camera";  //相机路径
    public static final String videoPath = FileUtil.getSDPath() + File.separator + LOCAL_VIDEOCACHE_PATH;
}
