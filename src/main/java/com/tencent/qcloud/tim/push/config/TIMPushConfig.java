/*
 * One instance for the whole process holds the push settings as plain fields that the other
 * components read and write. The defaults matter. autoRegisterPush starts true, so
 * ActivityLifecycleHandler registers on the first start unless it is turned off before then.
 * pushChannelId starts at 0, which TIMPushUtils.getPushPluginName maps to null. registerConfigBean
 * starts as an empty ConfigBean, so readers get a business id of 0 and null channel fields rather
 * than a null bean.
 */
package com.tencent.qcloud.tim.push.config;

import android.content.Context;

import com.tencent.qcloud.tim.push.bean.ConfigBean;

/**
 * @brief 推送配置
 * @details What the push manager sets and reads while it runs.
 */
public class TIMPushConfig {
    private static final TIMPushConfig INSTANCE = new TIMPushConfig();

    private long runningPlatform;   //运行平台
    private Context context;
    private int pushChannelId;  //推送通道
    private boolean autoRegisterPush = true;    //是否自动注册
    private boolean registerWithAppKey = false; //是否使用AppKey注册
    /**
     * Empty until set; TIMPushUtils.getExtensionMessage returns it as it is.
     */
    private String readJsonVersion = "";    //读到的json版本号
    private ConfigBean registerConfigBean = new ConfigBean();   //注册配置
    /**
     * NotificationBuilder uses the configured channel only when this is true and the channel id is
     * not empty.
     */
    private boolean enableFCMPrivateRing = false;   //是否使用FCM自定义铃声

    public static TIMPushConfig getInstance() {
        return INSTANCE;
    }

    public long getRunningPlatform() {
        return runningPlatform;
    }

    public void setRunningPlatform(long runningPlatform) {
        this.runningPlatform = runningPlatform;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public int getPushChannelId() {
        return pushChannelId;
    }

    /**
     * Expected to be one of the PUSH_CHANNEL_ID constants in TIMPushUtils; any other value gives
     * no plugin name.
     */
    public void setPushChannelId(int pushChannelId) {
        this.pushChannelId = pushChannelId;
    }

    public boolean isAutoRegisterPush() {
        return autoRegisterPush;
    }

    public void setAutoRegisterPush(boolean autoRegisterPush) {
        this.autoRegisterPush = autoRegisterPush;
    }

    public boolean getRegisterWithAppKey() {
        return registerWithAppKey;
    }

    public void setRegisterWithAppKey(boolean registerWithAppKey) {
        this.registerWithAppKey = registerWithAppKey;
    }

    public String getReadJsonVersion() {
        return readJsonVersion;
    }

    public void setReadJsonVersion(String readJsonVersion) {
        this.readJsonVersion = readJsonVersion;
    }

    public ConfigBean getRegisterConfigBean() {
        return registerConfigBean;
    }

    public void setRegisterConfigBean(ConfigBean registerConfigBean) {
        this.registerConfigBean = registerConfigBean;
    }

    public boolean isEnableFCMPrivateRing() {
        return enableFCMPrivateRing;
    }

    public void setEnableFCMPrivateRing(boolean enableFCMPrivateRing) {
        this.enableFCMPrivateRing = enableFCMPrivateRing;
    }
}
