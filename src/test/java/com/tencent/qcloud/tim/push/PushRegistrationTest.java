/*
 * Drives the push manager through registration, token, channel, config and reporting calls, then
 * checks what each callback and the in-process server received. Each test queues its calls, runs
 * idle() to drain the main looper, and only then asserts, because answers can arrive as posted
 * tasks. The vendor plugin stubs issue tokens made of the plugin name, a colon and a random UUID.
 * So a token's prefix tells which plugin issued it, and two equal tokens mean the second came from
 * a cache.
 */
package com.tencent.qcloud.tim.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.garvodex.ybs.MainActivity;
import com.tencent.qcloud.tim.push.components.TokenLogic;
import com.tencent.qcloud.tim.push.impl.TIMPushManagerImpl;
import com.tencent.qcloud.tim.push.model.TIMPushProvider;
import com.tencent.qcloud.tim.push.utils.TIMPushUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;

public class PushRegistrationTest extends PushTestBase {
    /**
     * Any nonzero id serves here; registerWithAppKeyRefusesBadParameters passes 0 as the invalid
     * case.
     */
    private static final int SDK_APP_ID = 1400000001;

    @Test
    public void appStartKeepsContextAndStartsManager() {
        assertSame(app, TIMPushEntry.getInstance().getApplicationContext());
        assertEquals(TIMPushUtils.PUSH_CHANNEL_ID_FCM, manager.getCurrentPushChannelId());

        // Creating the provider again after the reported manufacturer changes re-runs startup, and
        // the test expects startup to choose the Xiaomi channel from that value.
        ShadowBuild.setManufacturer("Xiaomi");
        Robolectric.setupContentProvider(TIMPushEntry.class);
        assertEquals(TIMPushUtils.PUSH_CHANNEL_ID_XIAOMI, manager.getCurrentPushChannelId());
    }

    @Test
    public void registerPushUploadsPluginToken() {
        Result result = new Result();
        manager.registerPush(app, result);
        idle();
        assertTrue(((String) result.data).startsWith("TIMFCMPushPlugin:"));
        assertEquals(result.data, server.getToken());
    }

    @Test
    public void registerPushWithoutPluginForChannelFails() {
        Result result = new Result();
        // No plugin serves channel 99, so registration must fail with ERROR_NO_PUSH_PLUGIN rather
        // than with an empty token.
        manager.setPushChannel(99);
        manager.registerPush(app, result);
        idle();
        assertEquals(TokenLogic.ERROR_NO_PUSH_PLUGIN, result.errCode);
    }

    @Test
    public void registerWithAppKeyGetsRegistrationIdAndUploadsToken() {
        Result result = new Result();
        Result id = new Result();
        manager.registerPush(app, SDK_APP_ID, "app-key", result);
        // Both calls are queued before a single idle(), so the registration id is asked for while
        // registration may still be pending.
        manager.getRegistrationID(id);
        idle();
        // Only "app-key" is passed and no id, so the server stub generates a UUID as the
        // registration id.
        assertFalse(((String) id.data).isEmpty());
        assertTrue(server.getToken().startsWith("TIMFCMPushPlugin:"));
        assertEquals(server.getToken(), result.data);
    }

    @Test
    public void registerWithAppKeyRefusesBadParameters() {
        Result invalidSdkAppId = new Result();
        Result emptyAppKey = new Result();
        manager.registerPush(app, 0, "app-key", invalidSdkAppId);
        manager.registerPush(app, SDK_APP_ID, "", emptyAppKey);
        idle();
        assertEquals(TIMPushManagerImpl.ERROR_INVALID, invalidSdkAppId.errCode);
        // The server stub throws on an empty app key, and the test expects that refusal to reach
        // the callback as ERROR_SERVER_REFUSED.
        assertEquals(TIMPushProvider.ERROR_SERVER_REFUSED, emptyAppKey.errCode);
    }

    @Test
    public void unRegisterPushClearsTokenAndRegistersAgainWithAppKey() {
        Result registered = new Result();
        Result unregistered = new Result();
        Result id = new Result();
        Result token = new Result();
        manager.registerPush(app, SDK_APP_ID, "app-key", registered);
        manager.unRegisterPush(unregistered);
        idle();
        manager.getRegistrationID(id);
        manager.getPushToken(app, token);
        // The second idle() drains the lookups made after unregistering.
        idle();
        assertTrue(unregistered.called);
        assertNull(unregistered.errMsg);
        // An empty server token shows that unregistering cleared the uploaded token.
        assertEquals("", server.getToken());
        assertFalse(((String) id.data).isEmpty());
        // The plugin stub returns a fresh random token on every request, so a different token
        // means the cached one was dropped and the plugin was asked again.
        assertNotEquals(registered.data, token.data);
    }

    @Test
    public void setPushTokenUploadsTokenWithBusinessId() {
        Result result = new Result();
        Result empty = new Result();
        manager.setPushToken(5, "token-5", result);
        // Both uploads are queued together. The empty one must fail with "token is empty" and must
        // not overwrite the "token-5" upload.
        manager.setPushToken(5, "", empty);
        idle();
        assertEquals("token-5", result.data);
        assertEquals("token-5", server.getToken());
        assertEquals(5, server.getBusinessId());
        assertEquals("token is empty", empty.errMsg);
    }

    @Test
    public void getPushTokenRequestsOnceThenReturnsCached() {
        Result first = new Result();
        Result second = new Result();
        manager.getPushToken(app, first);
        idle();
        manager.getPushToken(app, second);
        idle();
        assertTrue(((String) first.data).startsWith("TIMFCMPushPlugin:"));
        // The plugin stub never returns the same token twice, so equal data proves the second call
        // was answered from the cache.
        assertEquals(first.data, second.data);
    }

    @Test
    public void registrationIdAskedForIsTheOneTheServerGives() {
        Result id = new Result();
        // The id is set before registering, and the server stub keeps an id it is given. Null
        // callbacks are passed here and in later tests, so these calls must tolerate a missing
        // callback.
        manager.setRegistrationID("device-42", null);
        manager.registerPush(app, SDK_APP_ID, "app-key", null);
        manager.getRegistrationID(id);
        idle();
        assertEquals("device-42", id.data);
    }

    @Test
    public void firstForegroundRegistersPush() {
        manager.setDisableAutoRegisterPush(false);
        // Unregistering empties the server token, so any token found afterwards can only come from
        // the activity start.
        manager.unRegisterPush(null);
        idle();
        // Setting up MainActivity brings the app to the foreground, which is expected to trigger
        // automatic registration.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertTrue(server.getToken().startsWith("TIMFCMPushPlugin:"));
    }

    @Test
    public void disableAutoRegisterPushKeepsFirstForegroundFromRegistering() {
        manager.disableAutoRegisterPush();
        manager.unRegisterPush(null);
        idle();
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // The token is still empty after the foreground, which shows that no automatic
        // registration ran.
        assertEquals("", server.getToken());
    }

    @Test
    public void customConfigDecidesWhatTheNextRegistrationLoads() {
        Result withoutConfig = new Result();
        manager.unRegisterPush(null);
        // A config file that does not exist should make the next registration produce empty data
        // and upload no token.
        manager.setCustomConfigFile("missing-configs");
        manager.registerPush(app, SDK_APP_ID, "app-key", withoutConfig);
        idle();
        assertEquals("", withoutConfig.data);
        assertEquals("", server.getToken());

        // An inline JSON config replaces the file config, and the next registration must upload
        // with business id 7.
        manager.setCustomConfigJson("{\"businessId\": 7}");
        manager.registerPush(app, null);
        idle();
        assertEquals(7, server.getBusinessId());
    }

    @Test
    public void setPushChannelSwitchesPluginAndDropsCachedToken() {
        Result token = new Result();
        // The first request fills the cache under FCM; the Xiaomi-prefixed token that follows
        // shows the channel switch discarded it.
        manager.getPushToken(app, null);
        manager.setPushChannel(TIMPushUtils.PUSH_CHANNEL_ID_XIAOMI);
        manager.getPushToken(app, token);
        idle();
        assertEquals(TIMPushUtils.PUSH_CHANNEL_ID_XIAOMI, manager.getCurrentPushChannelId());
        assertTrue(((String) token.data).startsWith("TIMXiaoMiPushPlugin:"));
    }

    @Test
    public void reportPushEventReachesServer() {
        Result result = new Result();
        // The server stub rejects reports from a device with neither a token nor a registration,
        // so a token is uploaded first.
        manager.setPushToken(1, "token-1", null);
        idle();
        // There is no idle() after this call, so the test requires reportPushEvent to answer its
        // callback synchronously.
        manager.reportPushEvent(3, 4, 5, "opened", "more", "extension", result);
        assertTrue(result.called);
        assertNull(result.errMsg);
        assertTrue(server.getReports().contains("push event 3 4 5 opened more extension"));
    }
}
