/*
 * Asks ContextCompat about each permission in the given array for the given context and compares
 * the answer with PERMISSION_GRANTED; one method stops at the first missing permission, and the
 * other collects every missing one.
 */
package azt.com.tools.permission.request;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class CheckPermission {
    /**
     * 描述：返回所有的权限是否都已经授权
     */
    public static boolean checkPermissionAllGranted(Context context, String[] permissions) {
        // An empty array never enters the loop, so the result is true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 描述：返回所有未授权的权限
     */
    public static List<String> checkPermissionDenied(Context context, String[] permissions) {
        // Missing permissions keep the input order, and a duplicate in the input appears twice; an
        // empty list means all are granted.
        List<String> notGranted = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                notGranted.add(permission);
            }
        }
        return notGranted;
    }
}
