/*
 * Static helpers that read the device build, the package manager and TIMPushConfig; none of them
 * keeps state.
 */
package com.tencent.qcloud.tim.push.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.tencent.qcloud.tim.push.config.TIMPushConfig;

/**
 * @brief 推送工具
 * @details Push channels, device and app information for registration and reports.
 */
public class TIMPushUtils {
    public static final int PUSH_CHANNEL_ID_XIAOMI = 1;
    public static final int PUSH_CHANNEL_ID_FCM = 2;

    /**
     * @brief 默认推送通道: Xiaomi devices use the Xiaomi channel, all others FCM
     */
    public static int getDefaultPushChannelId() {
        // Compares the manufacturer without regard to case, so "XIAOMI" also selects channel 1;
        // anything else, including an empty value, gives channel 2.
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER) ? PUSH_CHANNEL_ID_XIAOMI : PUSH_CHANNEL_ID_FCM;
    }

    /**
     * @return the TUICore service name of the channel's push plugin, null for an unknown channel
     */
    public static String getPushPluginName(int channelId) {
        switch (channelId) {
            case PUSH_CHANNEL_ID_XIAOMI:
                return "TIMXiaoMiPushPlugin";
            case PUSH_CHANNEL_ID_FCM:
                return "TIMFCMPushPlugin";
            default:
                // TokenLogic passes this result to TUICore.callService without checking it.
                return null;
        }
    }

    public static long getDefaultBusinessId() {
        // Returns 0 when the config JSON gave no businessId, since nothing else sets the default
        // bean's field.
        return TIMPushConfig.getInstance().getRegisterConfigBean().getBusinessId();
    }

    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    public static String getAppInfo(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            TIMPushLog.e("TIMPushUtils", "getAppInfo e = " + e);
        }
        // On NameNotFoundException the version stays empty, which gives the package name with a
        // trailing space; a null versionName prints as "null".
        return context.getPackageName() + " " + versionName;
    }

    /**
     * @brief 上报附带的设备信息
     */
    public static String getMoreMessage() {
        // The same text as getDeviceInfo: manufacturer, model and Android release joined by
        // spaces.
        return getDeviceInfo();
    }

    /**
     * @brief 上报附带的配置版本
     */
    public static String getExtensionMessage() {
        return TIMPushConfig.getInstance().getReadJsonVersion();
    }
}
