/*
 * Holds SDK-wide constants, such as an error code, cache folder names and a camera path. It also
 * builds service numbers from four distinct random capital letters followed by a timestamp.
 */
package com.fenmevo.sdk.common;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Constants {


    public static String source = "一信盾SDK";

    public static final String ERROR_10999 = "10999";

    public static final String BEAN = "BEAN_DATA";

    // 视频缓存地址
    public static final String LOCAL_VIDEOCACHE_PATH = "yxd/Video";
    public static final String BASE_CACHE_PDF = "yxd/pdf";

    /**
     * 相机下面的路径
     */
    public static final String cameraPath = Environment.getExternalStorageDirectory()
            .getPath() + File.separator + "yxd" + File.separator + "Camera";


    public static String serviceNum(){
        // In SimpleDateFormat a three-letter year field prints the full year, so the result is
        // four letters followed by year, month, day, hour, minute and second, with no separators.
        SimpleDateFormat format = new SimpleDateFormat("yyyMMddHHmmss");
        Date date = new Date();
        String time = format.format(date);

        return getRandomCode()+time;
    }

    // 4个互不重复的大写字母
    private static String getRandomCode() {
        String a = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        char[] rands = a.toCharArray();
        String str = "";
        for (int i = 0; i < 4; i++) {
            char rand = rands[(int) (Math.random() * 26)];
            if (str.contains(String.valueOf(rand))){
                // A repeated letter undoes the step with i--, so the loop ends only after four
                // distinct letters, which 26 choices always allow.
                i --;
            }else {
                str += rand;
            }

        }
        return str;
    }

    public static final String  privacy_url = "https://agreement-host.example/web/index.html#/pages_userCenter/more/agreement?type=privacy";

}
