/*
 * Drives the push manager from PushTestBase through received messages, taps, refused reports and
 * settings. It checks the notifications in Robolectric's shadow NotificationManager and the
 * reports collected by the server object. Each step that leaves work on the main looper is
 * followed by idle() before its effect is checked.
 */
package com.tencent.qcloud.tim.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.garvodex.ybs.MainActivity;
import com.tencent.imsdk.offlinepush.OfflinePushEventItem;
import com.tencent.qcloud.tim.push.plugin.VendorPushPlugins;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushNotificationTest extends PushTestBase {
    private List<Notification> posted() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private static Notification withTitle(List<Notification> notifications, String title) {
        for (Notification notification : notifications) {
            // String.valueOf turns a missing title into "null", so such a notification matches no
            // real title.
            if (title.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return notification;
            }
        }
        throw new AssertionError("no notification titled " + title);
    }

    private static List<OfflinePushEventItem> clickEvent(String pushId) {
        OfflinePushEventItem item = new OfflinePushEventItem();
        // Type 2 is NotificationClickProcessor.EVENT_TYPE_CLICK and the time is fixed at 100, so
        // the report reads "offline event 2 <pushId> 100".
        item.setEventType(2);
        item.setEventTime(100);
        item.setPushId(pushId);
        return Collections.singletonList(item);
    }

    @Test
    public void receivedMessagePostsNotification() {
        // An empty message must post nothing, so only the second message is counted.
        manager.onPushMessageReceived(new HashMap<>());
        manager.onPushMessageReceived(Map.of("title", "Hello", "desc", "World"));
        assertEquals(1, posted().size());
        assertEquals("World", String.valueOf(withTitle(posted(), "Hello").extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    @Test
    public void tappingNotificationCancelsItAndReportsClick() {
        manager.setPushToken(1, "token-1", null);
        idle();
        manager.onPushMessageReceived(Map.of("title", "Hello", "pushId", "push-1"));
        // The intent saved in the notification's PendingIntent is the one a tap would start.
        Intent tap = shadowOf(posted().get(0).contentIntent).getSavedIntent();
        // Launching MainActivity with this intent is how the tap reaches the click handling,
        // because the intent carries NotificationBuilder's id extra.
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        idle();
        assertTrue(posted().isEmpty());
        // Only the prefix is checked, because NotificationClickProcessor stamps the current time
        // in seconds.
        assertTrue(server.getReports().stream().anyMatch(report -> report.startsWith("offline event 2 push-1 ")));
    }

    @Test
    public void refusedEventsAreStoredAndReportedOnceByNextRegistration() {
        // After unregistering, the test expects the direct report to be held back rather than
        // sent.
        manager.unRegisterPush(null);
        idle();
        manager.addOfflinePushEvents(clickEvent("cached-1"));
        manager.reportOfflinePushEvents(clickEvent("refused-1"));
        assertFalse(server.getReports().contains("offline event 2 refused-1 100"));

        // Registering twice must still deliver each held and cached event exactly once.
        manager.registerPush(app, 1400000001, "app-key", null);
        manager.registerPush(app, 1400000001, "app-key", null);
        idle();
        assertEquals(1, Collections.frequency(server.getReports(), "offline event 2 refused-1 100"));
        assertEquals(1, Collections.frequency(server.getReports(), "offline event 2 cached-1 100"));
    }

    @Test
    public void customFcmRingChoosesChannelAndSound() {
        manager.setCustomFCMRing("ring_channel", "bell", true);
        idle();
        manager.onPushMessageReceived(Map.of("title", "ring on"));
        manager.setCustomFCMRing("ring_channel", "bell", false);
        idle();
        manager.onPushMessageReceived(Map.of("title", "ring off"));

        assertEquals("ring_channel", withTitle(posted(), "ring on").getChannelId());
        assertTrue(app.getSystemService(NotificationManager.class).getNotificationChannel("ring_channel")
                .getSound().toString().endsWith("/raw/bell"));
        assertEquals("timpush_default", withTitle(posted(), "ring off").getChannelId());
    }

    @Test
    public void xiaoMiRegionReachesPluginOnlyInRange() {
        // Region 2 should reach the plugin and region 4 should be ignored, so the plugin still
        // holds 2.
        manager.setXiaoMiPushStorageRegion(2);
        manager.setXiaoMiPushStorageRegion(4);
        idle();
        assertEquals(2, VendorPushPlugins.getXiaoMiPushRegion());
    }
}
