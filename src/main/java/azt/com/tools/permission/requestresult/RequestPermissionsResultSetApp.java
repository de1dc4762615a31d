/*
 * Interprets the arrays delivered to an activity's permission callback through one lazily created
 * shared instance. It returns true when every result is PERMISSION_GRANTED and false otherwise. In
 * the false case it sends the user to the app's settings page, but only for permissions that were
 * refused while the system no longer offers a rationale, passing their display names from
 * PermissionUtils to SetPermissions.openAppDetails.
 */
package azt.com.tools.permission.requestresult;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import azt.com.tools.permission.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

public class RequestPermissionsResultSetApp implements IRequestPermissionsResult {

    private static RequestPermissionsResultSetApp requestPermissionsResult;

    public static RequestPermissionsResultSetApp getInstance(){
        if (requestPermissionsResult == null) {
            requestPermissionsResult = new RequestPermissionsResultSetApp();
        }
        return requestPermissionsResult;
    }

    @Override
    public boolean doRequestPermissionsResult(Activity activity, String[] permissions, int[] grantResults) {
        boolean isGranted = true;  //用来判断申请的权限是否满足需要
        // An empty grantResults array leaves isGranted true.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {  //判断权限
                isGranted = false;
                break;
            }
        }
        if (isGranted) {
            return true;
        } else {
            List<String> denyPermission = new ArrayList<>();
            // grantResults is indexed by the permissions index, so both arrays are expected to
            // have the same length. Example: permissions [CAMERA, CONTACTS] with results [DENIED,
            // DENIED], where only CONTACTS has no rationale, gives denyPermission [CONTACTS].
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                        && !ActivityCompat.shouldShowRequestPermissionRationale(activity,permissions[i])){   //判断用户是否禁止了提示
                    /*找到真正拒绝了的权限：拒绝并勾选了不再提示，才执行提示*/
                    denyPermission.add(permissions[i]);
                }
            }
            // When every refused permission still allows a rationale, no settings page opens, but
            // false is still returned.
            if (denyPermission.size()>0){
                SetPermissions.openAppDetails(activity, PermissionUtils.getInstance().getPermissionNames(denyPermission));
            }
            return false;
        }
    }


}
