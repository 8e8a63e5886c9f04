/*
 * Reads this app's own package record from the PackageManager and exposes its version name and
 * version code. Both public getters go through getPackageInfo2, which catches any lookup exception
 * and prints its stack trace.
 */
package com.evsalio.lequan.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * App相关常用工具类
 */
public class AppUtil {

    /**
     * app版本名
     */
    public static String getVersionName(Context context) {
        PackageInfo packageInfo = getPackageInfo2(context);
        return packageInfo.versionName;
    }

    /**
     * app版本号
     */
    public static int getVersionCode(Context context) {
        PackageInfo packageInfo = getPackageInfo2(context);
        return packageInfo.versionCode;
    }

    /**
     * 获取app的包信息（含versionCode版本号、versionName版本名），失败时返回null
     */
    private static PackageInfo getPackageInfo2(Context context) {
        PackageInfo packageInfo = null;
        try {
            // GET_CONFIGURATIONS only asks for extra configuration data; versionName and
            // versionCode are filled in whatever flag is passed.
            packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

}
