package azt.com.tools;

public class InfoCheckUtils {

    /** True when any value is null or empty. */
    public static boolean checkEmpty(String... values) {
        for (String value : values) {
            if (value == null || value.length() == 0) {
                return true;
            }
        }
        return false;
    }
}
