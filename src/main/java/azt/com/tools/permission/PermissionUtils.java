/*
 * Maps Android permission strings to short Chinese labels for the denied-permission message,
 * folding related permissions into one label.
 */
package azt.com.tools.permission;

import android.Manifest;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    /**
     * Created on the first getInstance call; the class holds no other state.
     */
    private static PermissionUtils permissionUtils;

    public static PermissionUtils getInstance() {
        if (permissionUtils == null) {
            permissionUtils = new PermissionUtils();
        }
        return permissionUtils;
    }

    /** Names to show the user for the given permissions, each once. */
    public List<String> getPermissionNames(List<String> permissions) {
        List<String> names = new ArrayList<>();
        for (String permission : permissions) {
            String name;
            switch (permission) {
                case Manifest.permission.CAMERA:
                    name = "相机";
                    break;
                case Manifest.permission.RECORD_AUDIO:
                    name = "麦克风";
                    break;
                case Manifest.permission.READ_PHONE_STATE:
                    name = "电话";
                    break;
                // Read and write storage share one label, as do fine and coarse location, so the
                // contains check below keeps that label once.
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    name = "存储";
                    break;
                case Manifest.permission.ACCESS_FINE_LOCATION:
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                    name = "位置";
                    break;
                default:
                    // Any other permission shows its last dotted segment, e.g.
                    // android.permission.BLUETOOTH becomes BLUETOOTH; a string with no dot stays
                    // whole, because lastIndexOf gives -1 and substring then starts at 0.
                    name = permission.substring(permission.lastIndexOf('.') + 1);
                    break;
            }
            // The linear check keeps labels in first-seen order.
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }
}
