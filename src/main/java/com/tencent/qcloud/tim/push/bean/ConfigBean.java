/*
 * Holds three fields filled by deserialisation. businessId has no setter, so it stays 0 unless the
 * JSON supplies it, and TIMPushUtils.getDefaultBusinessId returns that value. NotificationBuilder
 * reads the channel id and sound name when the private ring is on.
 */
package com.tencent.qcloud.tim.push.bean;

/**
 * @brief 推送配置
 * @details The app's entry in timpush-configs.json, read with Gson.
 */
public class ConfigBean {
    private long businessId;    //证书ID
    private String fcmPushChannelId;    //FCM通知渠道
    private String fcmPushChannelSoundName; //FCM铃音

    public long getBusinessId() {
        return businessId;
    }

    public String getFcmPushChannelId() {
        return fcmPushChannelId;
    }

    public void setFcmPushChannelId(String fcmPushChannelId) {
        this.fcmPushChannelId = fcmPushChannelId;
    }

    public String getFcmPushChannelSoundName() {
        return fcmPushChannelSoundName;
    }

    public void setFcmPushChannelSoundName(String fcmPushChannelSoundName) {
        this.fcmPushChannelSoundName = fcmPushChannelSoundName;
    }
}
