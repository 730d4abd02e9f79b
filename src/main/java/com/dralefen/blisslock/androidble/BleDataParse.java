/*
 * Builds the hex-string packets sent to the lock. A command packet holds a header, a command code,
 * a four-character parameter, 28 characters of data and two checksum fields. When extra payload is
 * given, the parameter carries its byte count, and the payload follows in numbered pages of up to
 * 36 hex characters, each padded to 36. newCMDData hex-encodes text payloads and then delegates to
 * newHexCMDData, which returns the packets in sending order, or null on bad input.
 */
package com.dralefen.blisslock.androidble;

import android.util.Log;

import com.dralefen.blisslock.until.BuildConfig;
import com.dralefen.blisslock.until.HexString;
import com.dralefen.blisslock.until.StrConvertUtil;
import com.dralefen.blisslock.until.StringUtils;

import java.util.ArrayList;

public class BleDataParse {

    private final static String TAG = BleDataParse.class.getSimpleName();

    /**
     * Fills in the default header and the all-zero parameter; returns null unless every field has
     * its exact width.
     */
    public static String newCMD(String command, String data, String checksumHexStrBe, String checksumHexStrLe) {
        return newCMD(BleDefine.CMD_Header, BleDefine.CMD_Parameter, command, data, checksumHexStrBe, checksumHexStrLe);
    }

    private static String newCMD(String header, String parameter, String command, String data, String checksumHexStrBe, String checksumHexStrLe) {
        // Each field is a fixed-width hex string: 2 characters for header, command and each
        // checksum, 4 for the parameter and 28 for data. That makes 40 characters, or 20 bytes,
        // per command packet.
        if (StringUtils.isBlank(command) || command.length() != 2
                || StringUtils.isBlank(header) || header.length() != 2
                || StringUtils.isBlank(parameter) || parameter.length() != 4
                || StringUtils.isBlank(data) || data.length() != 28
                || StringUtils.isBlank(checksumHexStrBe) || checksumHexStrBe.length() != 2
                || StringUtils.isBlank(checksumHexStrLe) || checksumHexStrLe.length() != 2) {
            return null;
        }
        StringBuffer strBuffer = new StringBuffer(header);
        strBuffer.append(command)
                .append(parameter)
                .append(data)
                .append(checksumHexStrBe)
                .append(checksumHexStrLe);
        return strBuffer.toString();
    }

    public static ArrayList<String> newCMDData(String command, String data, String checksumHexStrBe, String checksumHexStrLe, String cmddatastr) {
        return newCMDData(BleDefine.CMD_Header, command, data, checksumHexStrBe, checksumHexStrLe, cmddatastr);
    }

    public static ArrayList<String> newCMDData(String header, String command, String data, String checksumHexStrBe, String checksumHexStrLe, String cmddatastr) {
        String cmdDataStrC = cmddatastr;
        //COMMAND_SET_PASSWORD_PACKAGE 的数据不做十六进制转换
        if (!StringUtils.isBlank(cmddatastr) && !BleDefine.COMMAND_SET_PASSWORD_PACKAGE.equals(command)) {
            cmdDataStrC = BleDefine.hexData(cmddatastr);
            if (cmdDataStrC.length() > BleDefine.CMD_DATA_MAX_LEN) {
                return null;
            }
        }
        return newHexCMDData(header, command, data, checksumHexStrBe, checksumHexStrLe, cmdDataStrC);
    }

    public static ArrayList<String> newHexCMDData(String command, String data, String checksumHexStrBe, String checksumHexStrLe, String cmddatastr) {
        return newHexCMDData(BleDefine.CMD_Header, command, data, checksumHexStrBe, checksumHexStrLe, cmddatastr);
    }

    /**
     * 生成命令包：第一个为命令头，参数位为数据的字节数；
     * 之后按每页36个十六进制字符拆分数据，每页前加页号
     *
     * @param header       head 2B
     * @param command      命令 1B
     * @param checksumhead 校验 1B
     * @param checksum     校验 1B
     * @return 要依次发送的包，参数不合法时为null
     */
    public static ArrayList<String> newHexCMDData(String header, String command, String data, String checksumhead, String checksum, String cmddatastr) {
        if (StringUtils.isBlank(header) || header.length() != 2
                || StringUtils.isBlank(command) || command.length() != 2
                || StringUtils.isBlank(checksumhead) || checksumhead.length() != 2
                || StringUtils.isBlank(checksum) || checksum.length() != 2) {
            return null;
        }

        // Data is treated as text: it is UTF-8 hex-encoded and padded with '0' to 28 characters,
        // and blank data becomes 28 zeros. Encoded data longer than 28 is not trimmed, so newCMD
        // then yields null for the header packet.
        if (StringUtils.isBlank(data))
            data = BleDefine.cmdHexData(BleDefine.hexData(""));
        else
            data = BleDefine.cmdHexData(BleDefine.hexData(data));

        String cmdDataStrC = BleDefine.CMD_Parameter;
        if (!StringUtils.isBlank(cmddatastr)) {
            if (cmddatastr.length() > BleDefine.CMD_DATA_MAX_LEN) {
                return null;
            } else {
                // count is the payload's byte count at two hex characters per byte, e.g. 72
                // characters give 36. The 840-character limit keeps count at or below 420, so it
                // fits in a short before being written out via shortToBytesLe.
                int count = cmddatastr.length() / 2;
                cmdDataStrC = BleDefine.CMD_DATA_Header + HexString.bytesToHex(StrConvertUtil.shortToBytesLe(Short.valueOf(String.valueOf(count))));
            }
        }
        ArrayList<String> arrayStrs = new ArrayList<String>();

        // The private newCMD takes the parameter as its second argument, but places it after the
        // command code in the packet.
        String cmdHeadStr = newCMD(header, cmdDataStrC, command, data, checksumhead, checksum);
        if (BuildConfig.DEBUG)
            Log.d(TAG, cmdHeadStr + "");
        arrayStrs.add(cmdHeadStr);

        if (!StringUtils.isBlank(cmddatastr)) {
            // Rounds up to whole pages: 80 characters give (80 + 35) / 36 = 3 pages, covering
            // characters 0-35, 36-71 and 72-79.
            int pageCount = (cmddatastr.length() + 35) / 36;
            byte[] pageNum = new byte[1];
            // Every page but the last is a full 36-character slice; the last takes the remainder.
            // With at most 840 characters there are at most 24 pages, so indices 0..23 fit the
            // one-byte page number.
            for (int i = 0; i < pageCount - 1; i++) {
                pageNum[0] = Byte.parseByte(String.valueOf(i));
                String pagestr = newData(HexString.bytesToHex(pageNum), cmddatastr.substring(i * 36, (i + 1) * 36));
                if (BuildConfig.DEBUG)
                    Log.d(TAG, "newCMDData: pagestr is: " + pagestr);
                arrayStrs.add(pagestr);
            }
            pageNum[0] = Byte.parseByte(String.valueOf(pageCount - 1));
            String pagestr = newData(HexString.bytesToHex(pageNum), cmddatastr.substring((pageCount - 1) * 36, cmddatastr.length()));
            if (BuildConfig.DEBUG)
                Log.d(TAG, "newCMDData: pagestr is: " + pagestr);
            arrayStrs.add(pagestr);
        }
        return arrayStrs;
    }

    /**
     * @param pageNumStrHex 页号，十六进制字符串
     * @param datastrhex    数据，补足到36个字符
     */
    private static String newData(String pageNumStrHex, String datastrhex) {
        StringBuffer dataStrB = new StringBuffer();
        dataStrB.append(pageNumStrHex);
        dataStrB.append(BleDefine.dataHexData(datastrhex));
        return dataStrB.toString();
    }
}
