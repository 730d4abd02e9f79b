package com.dralefen.blisslock.until;

public class StringUtils {

    // null, empty or whitespace only
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }
}
