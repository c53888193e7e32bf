/*
 * Every call to the server goes through callServer, which turns a RuntimeException into
 * ERROR_SERVER_REFUSED and otherwise passes the call's result to onSuccess. Registration stores
 * the id the server returns in registrationId, and every report is sent under that id, so reports
 * made before registration carry an empty id. prepareAppKeyRegister clears the id before a new
 * registration, and unRegisterAppKeyPush clears it afterwards.
 */
package com.tencent.qcloud.tim.push.model;

import android.content.Context;

import com.tencent.imsdk.common.IMPushServer;
import com.tencent.imsdk.offlinepush.OfflinePushEventItem;
import com.tencent.qcloud.tim.push.TIMPushCallback;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;

import java.util.List;

/**
 * @brief 推送服务端
 * @details The client of the IM server's push endpoint: each call goes to the server and answers
 * through its callback. It keeps the registration id the server gave, and the last app-key
 * parameters for reRegisterWithAppKey.
 */
public class TIMPushProvider {
    public static final int ERROR_SERVER_REFUSED = -3;

    private final IMPushServer server = IMPushServer.getInstance();
    private String registrationId = "";   //服务端分配的注册id
    private int lastSdkAppId;
    private String lastRegistrationId;
    private String lastAppKey;
    private String commonInfo = "";

    private interface ServerCall {
        Object run();
    }

    /**
     * @brief 调用服务端, answering the callback with the server's result or refusal
     */
    private void callServer(ServerCall serverCall, TIMPushCallback callback) {
        Object result;
        try {
            // Only the server call is inside the try. The success callback runs after it, so an
            // exception thrown by onSuccess is not reported as a refusal.
            result = serverCall.run();
        } catch (RuntimeException e) {
            TIMPushCallback.callbackOnError(callback, ERROR_SERVER_REFUSED, e.getMessage(), null);
            return;
        }
        TIMPushCallback.callbackOnSuccess(callback, result);
    }

    public void prepareAppKeyRegister() {
        // A new registration starts: the previous id is dropped until the server answers.
        registrationId = "";
    }

    public void registerWithAppKey(Context context, final int sdkAppId, final String registrationId, final String appKey, TIMPushCallback callback) {
        // Saved before the call, so reRegisterWithAppKey repeats these arguments even when this
        // attempt is refused.
        lastSdkAppId = sdkAppId;
        lastRegistrationId = registrationId;
        lastAppKey = appKey;
        // The parameter shadows the field, hence this.registrationId. The value of the assignment
        // is the new id, which onSuccess receives. If the server throws, the field keeps its
        // earlier value.
        callServer(() -> this.registrationId = server.register(sdkAppId, registrationId, appKey), callback);
    }

    /**
     * @brief 使用上次的参数重新注册; the manager passes no callback
     */
    public void reRegisterWithAppKey(TUICallback callback) {
        registerWithAppKey(null, lastSdkAppId, lastRegistrationId, lastAppKey, null);
    }

    public String getRegistrationID() {
        return registrationId;
    }

    public void unRegisterAppKeyPush() {
        // Not run through callServer: a server exception propagates and the id is not cleared.
        server.unregister(registrationId);
        registrationId = "";
    }

    public void setPushToken(final String token, final long businessId, TIMPushCallback callback) {
        callServer(() -> {
            server.setToken(token, businessId);
            return null;
        }, callback);
    }

    public void unRegisterPush(TIMPushCallback callback) {
        callServer(() -> {
            // Unregistering sends an empty token with business id 0.
            server.setToken("", 0);
            return null;
        }, callback);
    }

    public void setCommonInfo(String sdkVersion, String appInfo, String extraInfo) {
        // Joins the parts with single spaces: ("a", "b", "c") gives "a b c", and a null part
        // appears as "null".
        commonInfo = sdkVersion + " " + appInfo + " " + extraInfo;
    }

    public void reportCommonInfo(TIMPushCallback callback) {
        report("common info " + commonInfo, callback);
    }

    public void reportPushEvent(long eventID, long eventCode, long eventResult, String eventMessage,
                                String moreMessage, String extensionMessage, TIMPushCallback callback) {
        report("push event " + eventID + " " + eventCode + " " + eventResult + " " + eventMessage + " "
                + moreMessage + " " + extensionMessage, callback);
    }

    public void reportOfflinePushEvents(final List<OfflinePushEventItem> eventItemList, TIMPushCallback callback) {
        callServer(() -> {
            for (OfflinePushEventItem item : eventItemList) {
                // Sends one report per event; for example, type 2, push id push-1 and time 100
                // give "offline event 2 push-1 100". If a report throws partway through, the
                // earlier events have already been sent and the callback gets the error.
                server.report(registrationId, "offline event " + item.getEventType() + " " + item.getPushId() + " " + item.getEventTime());
            }
            return null;
        }, callback);
    }

    private void report(final String report, TIMPushCallback callback) {
        callServer(() -> {
            server.report(registrationId, report);
            return null;
        }, callback);
    }
}
