/*
 * Reads the device's secure Android ID and checks an activity's runtime permissions, asking only
 * for those not yet granted.
 */
package io.agora.rtc.lib.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class AppUtil {
    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 检查并申请权限
     *
     * @param context     上下文
     * @param permissions 权限列表
     * @param code        请求码
     */
    public static boolean checkAndRequestAppPermission(Activity context, String[] permissions, int code) {
        // 低于6.0版本直接跳过权限请求
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            // Below API 23, permissions are granted at install time, so true is returned without
            // asking.
            return true;
        }

        List<String> permissionList = new ArrayList<>();

        // Only permissions not yet held are collected, so the system dialog does not ask again for
        // granted ones.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        // An empty list, which includes an empty input array, means every permission is already
        // held.
        if (0 == permissionList.size()) {
            return true;
        }

        // False is returned right after asking; the user's answer arrives later in the activity's
        // onRequestPermissionsResult with the same code.
        context.requestPermissions(permissionList.toArray(new String[permissionList.size()]), code);
        return false;
    }
}
