/*
 * Forwards debug and error messages unchanged to android.util.Log under the caller's tag.
 */
package com.tencent.qcloud.tim.push.utils;

import android.util.Log;

/**
 * @brief 推送日志
 */
public class TIMPushLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
