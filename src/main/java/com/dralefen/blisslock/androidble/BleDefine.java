/*
 * Holds the lock protocol's constants and static string helpers. It defines the characteristic
 * UUIDs, packet headers and response codes, and command codes built by adding offsets to 0x10. Its
 * functions classify and slice hex acknowledgements and convert between text and padded hex
 * fields. The acknowledgement checks look for the command code at the start of the response's last
 * four characters. The failure checks also require ACK_Header followed by a failure code at the
 * very start. The padding helpers fill the 28-character command field and the 36-character page
 * field.
 */
package com.dralefen.blisslock.androidble;

import android.util.Log;

import com.dralefen.blisslock.until.HexString;
import com.dralefen.blisslock.until.StrConvertUtil;
import com.dralefen.blisslock.until.StringUtils;

import java.nio.charset.Charset;
import java.util.UUID;

public class BleDefine {
    
    private BleDefine() {
    }
    // 写和通知特征值UUID
    public final static UUID
            characteristicUuidWrite = java.util.UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"),
            characteristicUuidNotifi = java.util.UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");

    public final static String
            CMD_Header = "55",
            CMD_DATA_Header = "",
            CMD_Parameter = "0000",
            ACK_Header = "AA",
            ACK_DATA_Header = "",
            BLANK_CHAR = "00",// 00
            ACK_Response_Successed = "30",
            ACK_Response_Failed = "31",
            ACK_Response_Failed_FULL = "32",
            SKEY_HEADER = "0880",
            SKEY_USER_NORMAL = "1234",   //普通用户
            SKEY_USER_MANAGER = "5678";  //管理员

    /**
     * Limit in hex characters on payload sent in data pages, i.e. 420 bytes; at 36 characters per
     * page that is at most 24 pages.
     */
    public final static int
            CMD_DATA_MAX_LEN = 840;

    /**
     * Each command code is COMMAND_BASE plus an offset, written as hex. The matching completion
     * codes add COMMAND_BASE_ADDH, e.g. 0x10 + 5 + 0x80 = 0x95 gives "95".
     */
    public final static Integer COMMAND_BASE = 0x10,
            COMMAND_BASE_ADDH = 0x80;
    /**
     * Codes built without toUpperCase keep Integer.toHexString's lowercase form. 0x10 + 1 gives
     * "11", but COMMAND_DEL_LOG, at 0x10 + 0xA, is "1a".
     */
    public final static String COMMAND_LOCK_LOGIN = Integer.toHexString(COMMAND_BASE + 1);
    public final static String COMMAND_GET_MAC_ADDR = Integer.toHexString(COMMAND_BASE + 2);
    public final static String COMMAND_SET_RTC = Integer.toHexString(COMMAND_BASE + 3);
    public final static String COMMAND_SET_SEED_B = Integer.toHexString(COMMAND_BASE + 4);
    public final static String COMMAND_SET_SKEY = Integer.toHexString(COMMAND_BASE + 5);
    public final static String COMMAND_SET_SKEY_Done = Integer.toHexString(COMMAND_BASE + 5 + COMMAND_BASE_ADDH);
    public final static String COMMAND_GET_BAT = Integer.toHexString(COMMAND_BASE + 6);
    public final static String COMMAND_GET_LOCK_Version = Integer.toHexString(COMMAND_BASE + 7);
    public final static String COMMAND_GET_LOCK_FIRMS = Integer.toHexString(COMMAND_BASE + 8);
    //设置本地密码
    public final static String COMMAND_SET_LOCAL_PASSWORD = Integer.toHexString(COMMAND_BASE + 0x0D).toUpperCase();
    //设置本地密码完成
    public final static String COMMAND_SET_LOCAL_PASSWORD_Done = Integer.toHexString(COMMAND_BASE + 0x0D + COMMAND_BASE_ADDH).toUpperCase();
    /**
     * 0x10 + 0x0E = 0x1E gives "1E", and its completion code is "9E".
     */
    public final static String COMMAND_GET_LOCAL_PASSWORD_list = Integer.toHexString(COMMAND_BASE + 0x0E).toUpperCase();
    public final static String COMMAND_GET_LOCAL_PASSWORD_list_Done = Integer.toHexString(COMMAND_BASE + 0x0E + COMMAND_BASE_ADDH).toUpperCase();
    public final static String COMMAND_DEL_SELECT_LOCAL_PASSWORD = Integer.toHexString(COMMAND_BASE + 0x0F).toUpperCase();
    //设置指纹
    public final static String COMMAND_SET_FINGER = Integer.toHexString(COMMAND_BASE + 0x10).toUpperCase();
    //设置指纹完成
    public final static String COMMAND_SET_FINGER_DONE = Integer.toHexString(COMMAND_BASE + 0x10 + COMMAND_BASE_ADDH).toUpperCase();
    public final static String COMMAND_DEL_SELECT_FINGER_PASSWORD = Integer.toHexString(COMMAND_BASE + 0x11).toUpperCase();
    /**
     * 0x10 + 0x12 = 0x22 gives "22", and the completion code below is 0xA2, "A2".
     */
    public final static String COMMAND_GET_FINGER_LIST = Integer.toHexString(COMMAND_BASE + 0x12).toUpperCase();
    public final static String COMMAND_GET_FINGER_LIST_DONE = Integer.toHexString(COMMAND_BASE + 0x12 + COMMAND_BASE_ADDH).toUpperCase();
    public final static String COMMAND_GET_SEED_C = Integer.toHexString(COMMAND_BASE + 0x13);
    /**
     * 0x10 + 0x16 = 0x26 gives "26". BleDataParse compares against this value to leave this
     * command's payload without hex conversion.
     */
    public final static String COMMAND_SET_PASSWORD_PACKAGE = Integer.toHexString(COMMAND_BASE + 0x16);
    public final static String COMMAND_SET_PASSWORD_PACKAGE_Done = Integer.toHexString(COMMAND_BASE + 0x16 + COMMAND_BASE_ADDH).toUpperCase();

    //获取LOG日志
    public final static String COMMAND_GET_LOG = Integer.toHexString(COMMAND_BASE + 0x1c).toUpperCase();
    //删除Log
    public final static String COMMAND_DEL_LOG = Integer.toHexString(COMMAND_BASE + 0xA);

    //恢复出厂设置
    public final static String COMMAND_RESET_RTC = Integer.toHexString(COMMAND_BASE + 0x18);
    //恢复出厂成功
    public final static String COMMAND_RESET_DONE = Integer.toHexString(COMMAND_BASE + 0x1F).toUpperCase();
    //绑定完成
    public final static String COMMAND_BIND_DONE = Integer.toHexString(COMMAND_BASE + 0x20);

    //管理员密码
    public final static String COMMAND_SET_ADMINISTRATOR_PASSWORD = Integer.toHexString(COMMAND_BASE + 0x21).toUpperCase();
    //绑定按键码的CMD
    public final static String COMMAND_SET_BIND_CODE = Integer.toHexString(COMMAND_BASE + 0x22).toUpperCase();


    //绑定卡
    public final static String COMMAND_SET_LOCAL_CARD = Integer.toHexString(COMMAND_BASE + 0x2e).toUpperCase();
    //绑定卡 设置完成
    public final static String COMMAND_SET_LOCAL_CARD_DONE = Integer.toHexString(COMMAND_BASE + 0x2e + COMMAND_BASE_ADDH).toUpperCase();
    //删除卡片
    public final static String COMMAND_DEL_SELECT_LOCAL_CARD = Integer.toHexString(COMMAND_BASE + 0x2f).toUpperCase();
    //获取卡片列表
    public final static String COMMAND_GET_CARD_LIST = Integer.toHexString(COMMAND_BASE + 0x30).toUpperCase();
    //获取卡片列表完成
    public final static String COMMAND_GET_CARD_LIST_DONE = Integer.toHexString(COMMAND_BASE + 0x30 + COMMAND_BASE_ADDH).toUpperCase();
    //app 输入BT密码开锁
    public final static String COMMAND_SEND_BT_PASSWORD_OPEN_LOCK = Integer.toHexString(COMMAND_BASE + 0x31).toUpperCase();
    /**
     * 0x10 + 0x31 + 0x80 = 0xC1 gives "C1".
     */
    public final static String COMMAND_SEND_BT_PASSWORD_OPEN_LOCK_DONE = Integer.toHexString(COMMAND_BASE + 0x31 + COMMAND_BASE_ADDH).toUpperCase();


    //判断应答的最后两个字节是否以该命令开头
    public static boolean isACKSuccessed(String ACK_String, String commandString) {
        // Blank input counts as not successful. A non-blank response needs at least four
        // characters, or substring throws, and that includes the log call before the check. Only
        // the response is upper-cased, so a command code containing letters must be passed in
        // upper case to match.
        if (StringUtils.isBlank(ACK_String) || StringUtils.isBlank(commandString)) {
            return false;
        }

        boolean rtnBl = false;
        Log.e("", "判断前两个字节是不是AA30 后两个：" + ACK_String.toUpperCase().substring(ACK_String.length() - 4, ACK_String.length()));

        // 失败应答（AA31、AA32）带着同一命令码时不算成功
        if (ACK_String.toUpperCase().startsWith(ACK_DATA_Header) && ACK_String.toUpperCase().substring(ACK_String.length() - 4, ACK_String.length()).startsWith(commandString)
                && !isACKFailed(ACK_String, commandString) && !isACKFailed32(ACK_String, commandString))
            rtnBl = true;
        else
            rtnBl = false;
        return rtnBl;
    }

    public static boolean isACKFailed(String ACK_String, String commandString) {
        if (StringUtils.isBlank(ACK_String) || StringUtils.isBlank(commandString))
            return false;
        boolean rtnBl = false;
        Log.e("", "判断前两个字节是不是AA31，后两个：" + ACK_String.toUpperCase().substring(ACK_String.length() - 4, ACK_String.length()));

        // True only when the response starts with ACK_Header + ACK_Response_Failed, i.e. "AA31",
        // and its last four characters begin with the command. For example, "AA31001D00" with "1D"
        // is true.
        if (ACK_String.toUpperCase().startsWith(ACK_Header + ACK_Response_Failed) && ACK_String.toUpperCase().substring(ACK_String.length() - 4, ACK_String.length()).startsWith(commandString))
            rtnBl = true;
        else
            rtnBl = false;
        return rtnBl;
    }

    public static boolean isACKFailed32(String ACK_String, String commandString) {
        if (StringUtils.isBlank(ACK_String) || StringUtils.isBlank(commandString))
            return false;
        boolean rtnBl = false;
        Log.e("", "判断前两个字节是不是AA32，后两个：" + ACK_String.toUpperCase().substring(ACK_String.length() - 4, ACK_String.length()));

        // The same test using the full-failure code, so the response must start with "AA32".
        if (ACK_String.toUpperCase().startsWith(ACK_Header + ACK_Response_Failed_FULL) && ACK_String.toUpperCase().substring(ACK_String.length() - 4, ACK_String.length()).startsWith(commandString))
            rtnBl = true;
        else
            rtnBl = false;
        return rtnBl;
    }

    public static String getACKParameter(String ACK_String) {
        if (StringUtils.isBlank(ACK_String))
            return "";

        ACK_String = ACK_String.toUpperCase();
        // Returns the four characters that follow ACK_DATA_Header, upper-cased; a shorter response
        // makes substring throw.
        return ACK_String.substring(ACK_DATA_Header.length() + 0, ACK_DATA_Header.length() + 4);
    }

    public static Integer getACKDataPageNum(String ACK_String) {
        if (StringUtils.isBlank(ACK_String))
            return null;

        ACK_String = ACK_String.toUpperCase();
        // The page number is the two hex characters after ACK_DATA_Header, converted through
        // bytesToIntLe, so "05" gives 5.
        String pageNumHex = ACK_String.substring(ACK_DATA_Header.length() + 0, ACK_DATA_Header.length() + 2);

        return StrConvertUtil.bytesToIntLe(HexString.hexToBytes(pageNumHex));
    }

    public static String getACKDataPageData(String ACK_String) {
        if (StringUtils.isBlank(ACK_String))
            return "";

        ACK_String = ACK_String.toUpperCase();
        // Returns everything after ACK_DATA_Header, upper-cased, and includes the page-number
        // characters read by getACKDataPageNum.
        return ACK_String.substring(ACK_DATA_Header.length() + 0, ACK_String.length());
    }

    public static String hexData(String strdata) {
        if (StringUtils.isBlank(strdata))
            return "";
        // Text passes through encodeData and is then turned into hex from its UTF-8 bytes. "AB"
        // becomes the bytes 0x41 0x42, and a non-ASCII character takes two to four bytes. Blank
        // text gives an empty string.
        return HexString.bytesToHex((encodeData(strdata)).getBytes(Charset.forName("utf-8")));
    }

    public static String strData(String hexdata) {
        if (StringUtils.isBlank(hexdata))
            return "";
        // The reverse of hexData: the hex string is turned into bytes, which are decoded as UTF-8
        // text.
        return decodeData((new String(HexString.hexToBytes(hexdata), Charset.forName("utf-8"))));
    }

    /***
     * 用'0'补足到CMD 的标准长度28
     */
    public static String cmdHexData(String hexdata) {
        if (StringUtils.isBlank(hexdata))
            hexdata = "";

        // Right-pads with '0' up to 28 characters. Input that is already longer is returned
        // unchanged, so a caller must check the length itself, as newCMD does.
        if (hexdata.length() == 28) {
            return hexdata;
        }

        StringBuffer data = new StringBuffer(hexdata);
        while (data.length() < 28) {
            data.append('0');
        }
        return data.toString();
    }

    public static String dataHexData(String hexdata) {
        if (StringUtils.isBlank(hexdata))
            hexdata = "";

        // Right-pads with '0' up to 36 characters, so 8 characters get 28 zeros appended. Longer
        // input is returned unchanged.
        if (hexdata.length() == 36) {
            return hexdata;
        }

        StringBuffer data = new StringBuffer(hexdata);
        while (data.length() < 36) {
            data.append('0');
        }
        return data.toString();
    }

    /**
     * Both decodeData and encodeData return their input, so hexData and strData are plain UTF-8
     * hex conversions.
     */
    private static String decodeData(String strdata) {
        return strdata;
    }

    private static String encodeData(String strdata) {
        return strdata;
    }

}
