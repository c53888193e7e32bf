/*
 * init must run first: it keeps the context and the notification manager, and creates the default
 * channel. Each buildNotification picks a channel, copies every message entry into the launch
 * intent as an extra along with a fresh notification id, and posts the notification under that id.
 * handleClickIntent reads the id back from a tapped intent to cancel the notification.
 */
package com.tencent.qcloud.tim.push.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.qcloud.tim.push.bean.ConfigBean;
import com.tencent.qcloud.tim.push.config.TIMPushConfig;

import java.util.Map;

/**
 * @brief 通知构建
 * @details Posts a received push message as a notification that opens the app's launch activity,
 * and cancels it when it is tapped.
 */
public class NotificationBuilder {
    public static final String EXTRA_NOTIFICATION_ID = "timpush_notification_id";
    private static final String DEFAULT_CHANNEL_ID = "timpush_default";
    private static final NotificationBuilder INSTANCE = new NotificationBuilder();

    private Context context;
    private NotificationManager notificationManager;
    /**
     * The last id used. The first notification gets 1, so id 0 never names a posted notification.
     */
    private int notificationId = 0;

    public static NotificationBuilder getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(
                new NotificationChannel(DEFAULT_CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
    }

    /**
     * @param message 推送消息, its "title" and "desc" shown
     * @param time    消息时间, Unix seconds
     */
    public void buildNotification(Map<String, String> message, int time) {
        String channelId = DEFAULT_CHANNEL_ID;
        ConfigBean configBean = TIMPushConfig.getInstance().getRegisterConfigBean();
        // With the FCM ring on, the notification goes to the configured channel with its sound.
        if (TIMPushConfig.getInstance().isEnableFCMPrivateRing() && !TextUtils.isEmpty(configBean.getFcmPushChannelId())) {
            channelId = configBean.getFcmPushChannelId();
            NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH);
            // Package p and sound bell give a URI ending in /raw/bell, the form the ring test
            // checks. The sound name is not checked against the app's resources.
            channel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/"
                    + configBean.getFcmPushChannelSoundName()), null);
            notificationManager.createNotificationChannel(channel);
        }
        int id = ++notificationId;
        // Copying the message into the extras lets the opened activity and
        // NotificationClickProcessor read keys such as pushId.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        for (Map.Entry<String, String> entry : message.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        intent.putExtra(EXTRA_NOTIFICATION_ID, id);
        Notification notification = new Notification.Builder(context, channelId)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(message.get("title"))
                .setContentText(message.get("desc"))
                .setWhen(time * 1000L)
                .setContentIntent(PendingIntent.getActivity(context, id, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
        notificationManager.notify(id, notification);
    }

    public void handleClickIntent(Intent intent) {
        // A missing extra gives 0, which matches no notification posted here.
        notificationManager.cancel(intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0));
    }
}
