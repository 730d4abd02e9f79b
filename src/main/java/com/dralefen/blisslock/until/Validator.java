/*
 * Checks user input: a password pattern and emoji detection.
 */
package com.dralefen.blisslock.until;

/**
 * 输入校验
 */
public class Validator {

    // 6-12 letters or digits
    public static boolean isPassword(String password) {
        return password != null && password.matches("[A-Za-z0-9]{6,12}");
    }

    public static boolean containsEmoji(String source) {
        if (source == null) {
            return false;
        }
        // The loop steps by code point, so a surrogate pair such as U+1F600 is tested as one
        // value.
        for (int i = 0; i < source.length(); ) {
            int cp = source.codePointAt(i);
            // Covers the 0x1F000 to 0x1FAFF block, the symbols and dingbats from 0x2600 to 0x27BF,
            // the zero-width joiner and variation selector 16.
            if ((cp >= 0x1F000 && cp <= 0x1FAFF) || (cp >= 0x2600 && cp <= 0x27BF)
                    || cp == 0x200D || cp == 0xFE0F) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }
}
