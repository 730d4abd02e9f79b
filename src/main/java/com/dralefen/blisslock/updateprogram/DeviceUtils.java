/*
 * Reads the installed app's versionCode, the number UpdateManager compares with the server's
 * version.
 */
package com.dralefen.blisslock.updateprogram;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceUtils {

    /**
     * 当前安装的版本号 (versionCode), 0 if the package cannot be found
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Returning 0 makes any positive server version count as newer.
            return 0;
        }
    }
}
