/*
 * Declares the public push operations as abstract methods: registration with or without an SDK app
 * id and app key, unregistration, turning off auto-registration, the registration id, a custom
 * config, the FCM ring channel and the XiaoMi push storage region. Each call that returns a result
 * takes a TIMPushCallback.
 */
package com.tencent.qcloud.tim.push;

import android.content.Context;

/**
 * @brief 推送接口
 * @details The push calls that TIMPushManagerImpl provides.
 */
public abstract class TIMPushManager {
    public abstract void registerPush(Context context, TIMPushCallback callback);

    public abstract void registerPush(Context context, int sdkAppId, String appKey, TIMPushCallback callback);

    public abstract void unRegisterPush(TIMPushCallback callback);

    public abstract void disableAutoRegisterPush();

    public abstract void setRegistrationID(String id, TIMPushCallback callback);

    public abstract void getRegistrationID(TIMPushCallback callback);

    public abstract void setCustomConfigFile(String configs);

    public abstract void setCustomFCMRing(String channelId, String ringName, boolean isPrivateRing);

    public abstract void setXiaoMiPushStorageRegion(int xiaoMiStorageRegion);
}
