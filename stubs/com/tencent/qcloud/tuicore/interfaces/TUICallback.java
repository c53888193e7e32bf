package com.tencent.qcloud.tuicore.interfaces;

/**
 * Stand-in for the TUI component core's callback, which no registry serves.
 */
public abstract class TUICallback {
    public abstract void onSuccess();

    public abstract void onError(int errorCode, String errorMessage);
}
