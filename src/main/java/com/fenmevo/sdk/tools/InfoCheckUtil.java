/*
 * Static validators for mobile and fixed-line phone numbers, email, passwords, Chinese text,
 * special characters and business licence numbers. Most are single regex matches; the 15-character
 * licence check recomputes a check digit. The two info...Check methods wrap the phone and email
 * checks and show a toast explaining any failure.
 */
package com.fenmevo.sdk.tools;

import android.content.Context;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InfoCheckUtil {
    /**
     * 验证手机格式
     */
    public static boolean isMobileNO(String mobiles) {
        if (TextUtils.isEmpty(mobiles)) {
            return false;
        }

        // "[1]"代表第1位为数字1，"[3456789]"代表第二位可以为3、4、5、6、7、8、9中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位
        String telRegex = "[1][3456789]\\d{9}";
        // matches() needs the whole string to match, so "13812345678" passes while a 12-digit
        // number or one with a "+86" prefix fails.
        return mobiles.matches(telRegex);
    }

    public static boolean emailValidation(String src) {
        String regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        return src.matches(regex);
    }


    /**
     * 验证固定电话
     */
    public static boolean isFixedPhone(String fixedPhone) {
        if (TextUtils.isEmpty(fixedPhone)) {
            return false;
        }
        // Example: "010-12345678" matches as "0", then "10-", then eight digits; "12345678" fails
        // because a leading 0 is required.
        String fixedPhoneRegex = "^0(\\d{1,3}-?)?\\d{7,8}$";
        return fixedPhone.matches(fixedPhoneRegex);
    }

    public static boolean isNumeric(String str){
        Pattern pattern = Pattern.compile("[0-9]*");
        // The * quantifier lets an empty string count as numeric.
        return pattern.matcher(str).matches();
    }

    public static boolean isPassword(String password){
        //字母\数字\下划线及部分符号
        String regx = "^[a-zA-Z0-9_!-@]{3,20}+$";
        return Pattern.compile(regx).matcher(password).matches();
    }

    public static boolean isChinese(String str) {
        // Each character must lie in U+4E00 to U+9FA5, so an empty string, spaces or digits fail.
        return str.matches("[\u4e00-\u9fa5]+");
    }

    /**
     * Accepts 18-character codes by pattern and 15-character numbers by check digit. Any other
     * length gives false, and so does null input or a non-digit in a 15-character value, through
     * the catch.
     */
    public static boolean isBusinessDataFormat(String strsource) {
        //18位新版营业执照匹配
        //15位旧版营业执照匹配
        try {
            //18和统一信用一代码匹配
            if(strsource.length()==18) {
                String RegCode = "^([1-9A-FGY])([1239])(\\d{6})([0-9A-HJ-NPQRTUWXY]{9})([0-9A-HJ-NPQRTUWXY])$";
                return Pattern.compile(RegCode).matcher(strsource).matches();
            }
            //15
            else if (strsource.length()==15){
                return isBusinesslicense(strsource);
            }else {
                return false;
            }

        }catch (Exception e){
            return false;
        }
    }

    private static boolean isBusinesslicense(String strsource) {
        //取前14位
        String str = strsource.substring(0,14);
        // The 15th character is compared as text with the computed digit, so a non-digit there
        // simply fails.
        String lasttype = strsource.substring(14,strsource.length());
        //求出检验码
        //将字符串转为数组，方便处理
        char[] ss = str.toCharArray();
        int[] ret = new int[ss.length];
        for (int i = 0; i < ss.length; i++) {
            ret[i] = Integer.parseInt( String.valueOf(ss[i]) );
        }
        getCheckCode(ret);
        //检验
        return lasttype.equals(""+getCheckCode(ret));
    }

    /**
     * For each digit, add the previous product mod 11 (0 counts as 10), take that mod 10 (0 counts
     * as 10), then double it. For example, the first digit 3 gives (3+10)%10=3 and a sum of 6. The
     * result is 0 to 9, or -1 for arrays shorter than 2.
     */
    private static int getCheckCode(int[] code) {
        int tempValue = 0;
        if (code != null && code.length > 1) {
            int sum = 0;
            for (int i = 0; i < code.length; i++) {
                int num = code[i];
                int prev = sum % 11 == 0 ? 10 : sum % 11;
                num = (num + prev) % 10;
                num = num == 0 ? 10 : num;
                sum = 2 * num;
                if (i == code.length - 1) {
                    // Only the last product is reduced mod 11; e.g. a final product of 12 gives 1,
                    // which maps to check code 0.
                    sum = sum % 11;
                    tempValue = (sum == 0 ? 10 : sum) ;
                    tempValue = tempValue == 1 ? 0 : 11 - tempValue;//最后一位校验码
                }
            }
        }else {
            return -1;
        }
        return tempValue;
    }

    //验证个人手机号
    public static Boolean infoPersonPhoneCheck(Context context, String phone){
        // Returns false after a toast explaining why; it returns true only when the number is
        // non-empty and passes isMobileNO.
        Boolean v = false;
        if (TextUtils.isEmpty(phone)) {
            ToastTool.showToast(context,"手机号码不能为空");
        } else if (!InfoCheckUtil.isMobileNO(phone)) {
            ToastTool.showToast(context,"手机号码格式不正确");
        } else {
            v = true;
        }
        return v;
    }

    //校验邮箱
    public static Boolean infoPersonEmailCheck(Context context, String email){
        Boolean v = false;
        if (TextUtils.isEmpty(email)) {
            ToastTool.showToast(context,"邮箱不能为空");
        } else if (!InfoCheckUtil.emailValidation(email)) {
            ToastTool.showToast(context,"邮箱格式不正确");
        } else {
            v = true;
        }
        return v;
    }

    //校验特殊字符
    public static boolean compileExChar(String message) {
        // find() returns true if any listed character appears anywhere in the message, including
        // the full-width forms of #, % and /.
        Pattern pattern = Pattern.compile("[#＃%％*|\\[\\]/／<>]");
        Matcher matcher = pattern.matcher(message);
        return matcher.find();
    }

}
