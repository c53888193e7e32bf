/*
 * Declares the two outcomes of a push call, plus static helpers that skip a null callback, so
 * callers such as the lifecycle handler and the tests may pass null when they want no answer.
 */
package com.tencent.qcloud.tim.push;

/**
 * @brief 推送回调
 * @details Result of a push call: onSuccess with its data, or onError with a code and message.
 */
public abstract class TIMPushCallback<T> {
    public abstract void onSuccess(T data);

    public abstract void onError(int errCode, String errMsg, Object data);

    /**
     * @brief 回调成功, null-safe
     */
    public static <T> void callbackOnSuccess(TIMPushCallback<T> callback, T data) {
        if (callback != null) {
            callback.onSuccess(data);
        }
    }

    /**
     * @brief 回调失败, null-safe
     */
    public static void callbackOnError(TIMPushCallback callback, int errCode, String errMsg, Object data) {
        if (callback != null) {
            callback.onError(errCode, errMsg, data);
        }
    }
}
