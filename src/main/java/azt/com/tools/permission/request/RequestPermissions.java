/*
 * Starts Android runtime permission requests for an activity through one shared instance. Before
 * Marshmallow it reports success at once. Otherwise it uses CheckPermission to find the
 * permissions not yet granted and asks the system only for those. A false result means a system
 * dialog was started, and the outcome arrives later in the activity's permission callback under
 * the same request code.
 */
package azt.com.tools.permission.request;

import android.app.Activity;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import java.util.List;

public class RequestPermissions implements IRequestPermissions{
    private static RequestPermissions requestPermissions;

    /**
     * Created on the first call and reused afterwards; the instance holds no state of its own.
     */
    public static RequestPermissions getInstance(){
        if (requestPermissions == null) {
            requestPermissions = new RequestPermissions();
        }
        return requestPermissions;
    }

    @Override
    public boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Before API 23, permissions are granted at install time, so there is nothing to ask for.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        /**校验权限，通过表示可以同步执行*/
        /**调用系统判断是否有权限，没有就申请到系统*/
        boolean allowSyncExecution = requestNeedPermission(activity, permissions, requestCode);
        return allowSyncExecution;
    }

    /**
     * 描述：全部权限已授权时返回true，否则申请全部权限
     */
    private boolean requestAllPermission(Activity activity, String[] permissions, int requestCode) {
        /**返回是否有该权限，有直接执行*/
        if (CheckPermission.checkPermissionAllGranted(activity,permissions)){
            return true;
        }
        /**【申请权限】*/
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
        return false;
    }

    /**
     * Example: with CAMERA granted and RECORD_AUDIO missing, only RECORD_AUDIO is passed to
     * ActivityCompat.requestPermissions and false is returned; with nothing missing, no request is
     * made and true is returned.
     */
    private boolean requestNeedPermission(Activity activity, String[] permissions, int requestCode) {
        /**返回未授权的权限*/
        List<String> noPermissions = CheckPermission.checkPermissionDenied(activity,permissions);
        if (noPermissions.size() == 0){
            return true;
        }
        /**【申请权限】*/
        ActivityCompat.requestPermissions(activity, noPermissions.toArray(new String[noPermissions.size()]), requestCode);
        return false;
    }
}
