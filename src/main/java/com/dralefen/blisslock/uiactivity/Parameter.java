/*
 * Process-wide mutable static flags and values: any code in the process can read or change them.
 */
package com.dralefen.blisslock.uiactivity;

public class Parameter {
    public static int programeInitFlag = 0;

    public static boolean isNetFlag = true;//网络是否正常
    public static boolean netFailedIsContinueFlag = true;
    public static int lastVersion = 0;
    public static String yhbs = "1";
    public static boolean bandingisNetFlag = true;
}
