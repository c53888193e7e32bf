/*
 * Starts the app under Robolectric in process-start order: the vendor push plugins first, then the
 * TIMPushEntry provider, whose onCreate initialises the push manager, then MainActivity. It then
 * prints what each push call returns. The run covers registration and the token, a received
 * message turned into a notification, a tap on that notification made by launching MainActivity
 * with its saved intent, and unregistration. Between calls it idles the main looper, so work
 * queued there has run before the next print.
 */
package com.garvodex.ybs;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.tencent.imsdk.common.IMPushServer;
import com.tencent.qcloud.tim.push.TIMPushCallback;
import com.tencent.qcloud.tim.push.TIMPushEntry;
import com.tencent.qcloud.tim.push.impl.TIMPushManagerImpl;
import com.tencent.qcloud.tim.push.plugin.VendorPushPlugins;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * The app's start under Robolectric, its host here: creates TIMPushEntry and launches MainActivity
 * as Android would, then makes a few push calls and prints what each gave back. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    /**
     * Makes a callback that prints the call's name with its outcome; onError prints the code and
     * message but not the data.
     */
    private static TIMPushCallback<Object> print(final String call) {
        return new TIMPushCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                System.out.println(call + ": success " + data);
            }

            @Override
            public void onError(int errCode, String errMsg, Object data) {
                System.out.println(call + ": error " + errCode + " " + errMsg);
            }
        };
    }

    @Test
    public void start() throws InterruptedException {
        // The app's build adds the vendor push plugins; Android creates the provider at process start.
        VendorPushPlugins.register();
        Robolectric.setupContentProvider(TIMPushEntry.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits in real time, as MainActivityTest does before it asserts the same task
        // description.
        Thread.sleep(1500);
        ActivityManager.TaskDescription taskDescription = ReflectionHelpers.getField(activity, "mTaskDescription");
        // Prints the icon by its resource name only when it equals R.mipmap.ic_launcher, and
        // otherwise as the raw int; the colour prints as ARGB hex, so Color.RED gives ffff0000.
        System.out.println("task description: label " + taskDescription.getLabel()
                + ", icon " + (taskDescription.getIconResource() == R.mipmap.ic_launcher ? "R.mipmap.ic_launcher" : taskDescription.getIconResource())
                + ", primary colour #" + Integer.toHexString(taskDescription.getPrimaryColor()));

        Context context = RuntimeEnvironment.getApplication();
        TIMPushManagerImpl manager = TIMPushManagerImpl.getInstance();
        manager.registerPush(context, print("registerPush"));
        manager.getPushToken(context, print("getPushToken"));
        // Runs whatever the calls left queued on the main looper before the server's token is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("IM server token: " + IMPushServer.getInstance().getToken());

        manager.onPushMessageReceived(Map.of("title", "园博士", "desc", "New message", "pushId", "push-1"));
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        // get(0) throws when nothing was posted.
        Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
        System.out.println("notification posted: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        // The tap opens the intent the notification holds.
        Robolectric.buildActivity(MainActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // PushNotificationTest expects this count to be zero once the tap has been handled.
        System.out.println("after the tap, notifications shown: " + shadowOf(notificationManager).getAllNotifications().size());

        manager.unRegisterPush(print("unRegisterPush"));
        shadowOf(Looper.getMainLooper()).idle();
        // Quotes the token so that an empty one still shows, as ''.
        System.out.println("IM server token: '" + IMPushServer.getInstance().getToken() + "'");
        System.out.println("IM server reports: " + IMPushServer.getInstance().getReports());
    }
}
