/*
 * Builds the settings prompt shown after a permission is refused, joining the given labels with an
 * ideographic comma.
 */
package azt.com.tools.permission.requestresult;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.List;

public class SetPermissions {

    /** Tells the user which permissions are off and offers the app's settings page. */
    public static void openAppDetails(final Activity activity, List<String> names) {
        new AlertDialog.Builder(activity)
                .setMessage("需要" + TextUtils.join("、", names) + "权限，请在“设置-应用-权限”中开启")
                .setPositiveButton("去设置", (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The package: URI points the settings action at this app's own details page.
                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                    activity.startActivity(intent);
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
