package azt.com.tools.permission.request;

import android.app.Activity;

public interface IRequestPermissions {
    /** True when every permission is already granted; otherwise the system is asked. */
    boolean requestPermissions(Activity activity, String[] permissions, int requestCode);
}
