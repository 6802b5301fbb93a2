package com.tincent.android.utils;

/**
 * Stand-in for the tincent framework's pattern checks: a mainland China mobile number is 11 digits
 * starting 13 to 19.
 */
public class TXRegexUtil {

    public static boolean isMobileNumber(String number) {
        return number != null && number.matches("1[3-9]\\d{9}");
    }
}
