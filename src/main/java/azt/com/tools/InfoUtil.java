package azt.com.tools;

import android.content.Context;
import android.provider.Settings;

public class InfoUtil {

    /**
     * The device identifier the key store is bound to (apps cannot read the IMEI since Android 10,
     * so this is the ANDROID_ID); "" when there is none.
     */
    public static String getPhoneIMEI(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
