package azt.com.tools;

import android.content.Context;

/**
 * The device's half of each seal key, stored per key name.
 */
public class SharedPreferencesTools {
    private static final String FILE = "AZT_KEY";

    public static boolean saveFirstPrivateKey(Context context, String key, String value) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /** "" when nothing is stored under key. */
    public static String getFirstPrivateKey(Context context, String key) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, "");
    }
}
