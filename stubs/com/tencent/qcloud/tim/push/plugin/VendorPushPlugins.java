package com.tencent.qcloud.tim.push.plugin;

import com.tencent.qcloud.tuicore.TUICore;

import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the vendor push plugins (FCM and Xiaomi), whose vendor services can't be had here:
 * each issues a new random token, and the Xiaomi one keeps its storage region. In an app each
 * plugin registers itself with TUICore; a run or test calls register().
 */
public class VendorPushPlugins implements TUICore.Service {
    private static int xiaoMiPushRegion = -1;

    private final String name;

    private VendorPushPlugins(String name) {
        this.name = name;
    }

    public static void register() {
        TUICore.registerService("TIMFCMPushPlugin", new VendorPushPlugins("TIMFCMPushPlugin"));
        TUICore.registerService("TIMXiaoMiPushPlugin", new VendorPushPlugins("TIMXiaoMiPushPlugin"));
    }

    public static int getXiaoMiPushRegion() {
        return xiaoMiPushRegion;
    }

    @Override
    public Object onCall(String method, Map<String, Object> param) {
        if ("getPushToken".equals(method)) {
            return name + ":" + UUID.randomUUID();
        }
        if ("setXiaoMiPushRegion".equals(method) && "TIMXiaoMiPushPlugin".equals(name)) {
            xiaoMiPushRegion = (Integer) param.get("xiaoMiPushRegionKey");
        }
        return null;
    }
}
