/*
 * Produces random values for temporary passwords and binding: number arrays whose values each fit
 * four hex digits, their hex text, a three-digit position and an eight-digit bind code. All of
 * them draw from one shared Random.
 */
package com.dralefen.blisslock.until;

import java.nio.charset.Charset;
import java.util.Random;

/**
 * 临时密码用的随机数据
 */
public class GetRandomUtils {

    private static final Random random = new Random();

    // n values, each 10000..65535 (4 hex characters)
    public static int[] shengcheng(int n) {
        int[] nums = new int[n];
        for (int i = 0; i < n; i++) {
            // nextInt(55536) gives 0..55535, so values run 10000..65535. For example, 10000 is
            // "2710" in hex, and every value takes exactly four hex digits.
            nums[i] = 10000 + random.nextInt(65536 - 10000);
        }
        return nums;
    }

    // 4 upper-case hex characters per value
    public static String getHexString(int[] nums) {
        StringBuilder sb = new StringBuilder();
        for (int num : nums) {
            sb.append(String.format("%04X", num));
        }
        return sb.toString();
    }

    // position: 3 different digits 0..7
    public static String shengcheng() {
        StringBuilder sb = new StringBuilder();
        // A repeated digit is discarded, so the loop ends after three distinct digits out of the
        // eight possible.
        while (sb.length() < 3) {
            char c = (char) ('0' + random.nextInt(8));
            if (sb.indexOf(String.valueOf(c)) < 0) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    // ASCII hex of the position
    public static String getPosition(String position) {
        // Each digit becomes its ASCII code in hex, so "305" gives "333035".
        return HexString.bytesToHex(position.getBytes(Charset.forName("utf-8")));
    }

    // 8-digit decimal bind code
    public static String getRandomBindCode() {
        // The range 10000000..99999999 guarantees eight digits with no leading zero.
        return String.valueOf(10000000 + random.nextInt(90000000));
    }
}
