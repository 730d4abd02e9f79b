/*
 * Helpers that encrypt lock packets and build their check values. crypt XORs each data byte with a
 * table entry picked by the key byte at the same index, and getCheckSum adds up unsigned bytes.
 * produceKey joins the key model's four hex fields into a key. It then builds a packet of zero
 * bytes with a checksum appended and XORs that packet with the key.
 */
package com.dralefen.blisslock.androidble;

import android.util.Log;

import com.dralefen.blisslock.until.HexString;

/**
 * 对蓝牙数据加解密的工具类
 */
public class BleCrypt {
    private static final char[] charArray = {};


    /**
     * 用key的每个字节在charArray中取值，与data逐字节异或
     *
     * @param key  byte[]，密匙
     * @param data byte[]，要加解密的数组
     * @return byte[] 输出加解密之后的数组，长度不一致时原样返回
     */
    public static byte[] crypt(byte[] key, byte[] data) {
        // Each data byte uses the key byte at the same index, so the lengths must match; on a
        // mismatch the input comes back untouched. Otherwise the data array is changed in place
        // and that same array is returned.
        if (key.length != data.length)
            return data;

        for (int i = 0; i < data.length; i++) {
            // key[i] & 0xff turns the signed byte into 0..255, so key byte 0x80 selects entry 128
            // rather than -128.
            data[i] = (byte) (data[i] ^ charArray[key[i] & 0xff]);
        }
        return data;
    }

    /**
     * 按无符号字节累加计算checksum
     *
     * @param data 要计算的数据
     * @return 计算之后的checksum
     */
    public static short getCheckSum(byte[] data) {
        short result = 0;
        for (int i = 0; i < data.length; i++) {
            // Masking adds bytes as unsigned values, e.g. 0xFF and 0x01 give 255 + 1 = 256; the
            // compound assignment narrows to short, so the sum wraps past 32767.
            result += data[i] & 0xff;
        }
        result = (short) (result & 0xffff);
        return result;
    }

    /**
     * 根据参数产生校验的key
     *
     * @return 加密后的key的十六进制字符串
     */
    public static String produceKey(BleKeyModel bkModel) {


        String key = "";

        // The key is a plain concatenation of the four hex strings. Its byte length must equal the
        // packet's, or crypt returns the packet unchanged.
        key = bkModel.getMacaddr() + bkModel.getSeedc() + bkModel.getRtc() + bkModel.getSeedb();
        Log.e("produceKey cslsmm", "getMacaddr = " + bkModel.getMacaddr());

        String orgPackageData = "";
        // Eight BLANK_CHAR entries start the packet with eight zero bytes.
        for (int i = 0; i < 8; i++) {
            orgPackageData += BleDefine.BLANK_CHAR;
        }
        Log.e("produceKey cslsmm", "orgPackageData = " + orgPackageData);
        byte[] snBytes = {};
        String sn = HexString.bytesToHex(snBytes);
        Log.e("", sn);
        orgPackageData += HexString.bytesToHex(snBytes);
        orgPackageData += "";
        byte[] orgPackageDataByte = HexString.hexToBytes(orgPackageData);
        // The checksum covers every byte built so far and is appended in the order shortToBytesLe
        // produces.
        String headCheckSumStr = HexString.bytesToHex(HexString.shortToBytesLe(BleCrypt.getCheckSum(orgPackageDataByte)));
        orgPackageData += headCheckSumStr;

        Log.e("produceKey cslsmm", "orgPackageData @@@ = " + orgPackageData);

        byte[] keyByte = HexString.hexToBytes(key);
        byte[] orgPackageDataBy = HexString.hexToBytes(orgPackageData);

        byte[] crypt = BleCrypt.crypt(keyByte, orgPackageDataBy);

        return HexString.bytesToHex(crypt);
    }
}
