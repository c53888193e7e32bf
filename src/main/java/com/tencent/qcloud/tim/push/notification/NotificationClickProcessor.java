/*
 * Turns a tapped notification's intent into one click event of type 2, timed in Unix seconds, and
 * passes it to the manager for reporting. For an intent without pushId, String.valueOf yields the
 * string "null" as the push id.
 */
package com.tencent.qcloud.tim.push.notification;

import android.content.Intent;

import com.tencent.imsdk.offlinepush.OfflinePushEventItem;
import com.tencent.qcloud.tim.push.impl.TIMPushManagerImpl;

import java.util.Collections;

/**
 * @brief 通知点击处理
 * @details Reports a tap on a push notification as an offline push event.
 */
public class NotificationClickProcessor {
    public static final int EVENT_TYPE_CLICK = 2;

    public void processClick(Intent intent) {
        OfflinePushEventItem item = new OfflinePushEventItem();
        item.setEventType(EVENT_TYPE_CLICK);
        item.setEventTime(System.currentTimeMillis() / 1000);
        item.setPushId(String.valueOf(intent.getStringExtra("pushId")));
        TIMPushManagerImpl.getInstance().reportOfflinePushEvents(Collections.singletonList(item));
    }
}
