package com.tencent.imsdk.common;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the IM SDK's context, which no registry serves: only the main-thread poster that
 * the push manager uses.
 */
public class IMContext {
    private static final IMContext INSTANCE = new IMContext();

    public static IMContext getInstance() {
        return INSTANCE;
    }

    public void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
