/*
 * Null or zero length only; a string of spaces is not empty here.
 */
package com.dralefen.blisslock.until;

public class TextUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
