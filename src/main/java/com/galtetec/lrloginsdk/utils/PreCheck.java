/*
 * Static checks on input strings, in which a null string counts as invalid or blank rather than
 * throwing.
 */
package com.galtetec.lrloginsdk.utils;

import java.util.regex.Pattern;

/**
 * 输入校验：手机号、身份证号、空值
 */
public class PreCheck {

    /**
     * Eleven digits: a 1, then a digit from 3 to 9, then nine more digits.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern ID_CARD = Pattern.compile("^\\d{17}[\\dXx]$");
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CODES = "10X98765432";

    public static boolean isPhoneNum(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /**
     * 18 位居民身份证号码，末位为按 GB 11643 计算的校验码
     */
    public static boolean isIdCard(String idCard) {
        if (idCard == null || !ID_CARD.matcher(idCard).matches())
            return false;
        // The first 17 digits are weighted and summed, and sum % 11 indexes ID_CHECK_CODES; for
        // example, a sum of 189 leaves 2 and requires X, and toUpperCase also accepts a lowercase
        // x.
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return Character.toUpperCase(idCard.charAt(17)) == ID_CHECK_CODES.charAt(sum % 11);
    }

    public static boolean isAnyBlank(String... values) {
        for (String value : values) {
            if (value == null || value.trim().isEmpty())
                return true;
        }
        return false;
    }

    /**
     * 空白或者是文字 "null" 都算空
     */
    public static boolean isAnyBlankOrNull(String... values) {
        for (String value : values) {
            // isAnyBlank(value) runs first, so value is non-null by the time trim() is called.
            if (isAnyBlank(value) || "null".equalsIgnoreCase(value.trim()))
                return true;
        }
        return false;
    }
}
