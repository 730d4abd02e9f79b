/*
 * Little-endian conversion between integers and byte arrays.
 */
package com.dralefen.blisslock.until;

public class StrConvertUtil {

    // 2 bytes, little endian
    public static byte[] shortToBytesLe(short value) {
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    // unsigned, little endian
    public static int bytesToIntLe(byte[] bytes) {
        int value = 0;
        for (int i = 0; i < bytes.length; i++) {
            // Masking keeps each byte unsigned, so {0x34, 0x12} gives 0x1234. An empty array gives
            // 0.
            value |= (bytes[i] & 0xff) << (8 * i);
        }
        return value;
    }
}
