/*
 * Converts between bytes and upper-case hexadecimal text, and splits a short into two
 * little-endian bytes.
 */
package com.dralefen.blisslock.until;

public class HexString {

    private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    // upper case
    public static String bytesToHex(byte[] bytes) {
        char[] hex = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The & 0x0f drops sign extension: byte -1 (0xFF) >> 4 is still -1, and masking gives
            // 15, which is 'F'.
            hex[i * 2] = HEX_CHARS[(bytes[i] >> 4) & 0x0f];
            hex[i * 2 + 1] = HEX_CHARS[bytes[i] & 0x0f];
        }
        return new String(hex);
    }

    // either case
    public static byte[] hexToBytes(String hex) {
        // Two characters make one byte; with an odd length the last character is ignored.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) ((Character.digit(hex.charAt(i * 2), 16) << 4)
                    | Character.digit(hex.charAt(i * 2 + 1), 16));
        }
        return bytes;
    }

    // 2 bytes, little endian
    public static byte[] shortToBytesLe(short value) {
        // Low byte first: 0x1234 gives {0x34, 0x12}.
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }
}
