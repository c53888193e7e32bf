/*
 * Acts as the single coordinator for push registration, token upload, notification handling and
 * push statistics. init builds the collaborators that the other methods use (provider, lifecycle
 * handler, click processor, statistic storage, token logic), so it has to run before any other
 * call. Most public entry points post their work to the main thread through IMContext, so the
 * shared fields they change are written there. A register call loads the JSON config, requests a
 * token through TokenLogic and hands it to the provider through setPushTokenToTIM.
 * TokenResultCallback then sends the outcome to every queued caller callback. Offline push events
 * are kept in memory, cached in storage and reported again from storage each time registration
 * runs.
 */
package com.tencent.qcloud.tim.push.impl;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.tencent.imsdk.common.IMContext;
import com.tencent.imsdk.offlinepush.OfflinePushEventItem;
import com.tencent.qcloud.tim.push.TIMPushCallback;
import com.tencent.qcloud.tim.push.TIMPushEntry;
import com.tencent.qcloud.tim.push.TIMPushManager;
import com.tencent.qcloud.tim.push.bean.ConfigBean;
import com.tencent.qcloud.tim.push.components.ActivityLifecycleHandler;
import com.tencent.qcloud.tim.push.components.StatisticDataStorage;
import com.tencent.qcloud.tim.push.components.TokenLogic;
import com.tencent.qcloud.tim.push.config.TIMPushConfig;
import com.tencent.qcloud.tim.push.model.TIMPushProvider;
import com.tencent.qcloud.tim.push.notification.NotificationBuilder;
import com.tencent.qcloud.tim.push.notification.NotificationClickProcessor;
import com.tencent.qcloud.tim.push.utils.TIMPushLog;
import com.tencent.qcloud.tim.push.utils.TIMPushUtils;
import com.tencent.qcloud.tuicore.TUICore;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * @brief 统一推送管理
 * @details 包括配置，推送生命周期管理
 * @note 推送暴露接口
*/
public class TIMPushManagerImpl extends TIMPushManager {
    /**
     * Created in init; every server-side action (register, token upload, event reports,
     * unregister) goes through it.
     */
    private TIMPushProvider pushProvider;   //推送提供
    /**
     * Registered with the Application only when the running platform is not 3; setPushTokenToTIM
     * notifies it on each token set.
     */
    private ActivityLifecycleHandler lifecycleHandler; //活动周期处理
    private NotificationClickProcessor clickProcessor; // 点击处理器
    private StatisticDataStorage statisticStorage;    // 统计数据存储
    /**
     * In-memory events added by addOfflinePushEvents; cleared in init and after stored events are
     * reported successfully.
     */
    private List<OfflinePushEventItem> offlineEventList = new ArrayList<>();    //离线推送事件列表

    /**
     * Reset to empty in init and refilled on each register call; in this class it is only logged.
     */
    private String deviceInfo = ""; //设备信息
    /**
     * Set by init, or later by ensureContext, which fills it only while it is still null.
     */
    private Context context;
    /**
     * When non-empty, loadConfigFromAssets parses this string directly and never reads an asset
     * file.
     */
    private String customConfigJson;

    private static final String TAG = "TIMPushManagerImpl";

    /**
     * Error code given to callbacks when a call is rejected locally, such as a non-positive
     * sdkAppId or an empty token.
     */
    public static final int ERROR_INVALID = -1;

    private TokenLogic tokenLogic; //token处理    
    private Intent clickIntent;  //推送点击意图
    /**
     * Asset file name, first taken from a BuildConfig field in init and replaceable through
     * setCustomConfigFile; loadConfigFromAssets appends ".json" to it in place when that suffix is
     * missing.
     */
    private String customConfigFile;
    /**
     * Stored by setRegistrationID and passed to the provider only on the AppKey registration path;
     * getRegistrationID reads the provider instead.
     */
    private String registrationId = "";   //推送注册id
    /**
     * True after the last loadConfigFromAssets produced a non-empty JSON string that Gson parsed
     * without throwing; on the AppKey path it decides whether a token is also requested.
     */
    private boolean configLoaded = false; //配置是否加载
    /**
     * The register paths with and without an AppKey each get their own aggregator, so flushing one
     * path's callbacks never answers callers of the other.
     */
    private TokenResultCallback registerCallback = new TokenResultCallback();   // 注册回调
    private TokenResultCallback registerWithAppKeyCallback = new TokenResultCallback(); // 带有AppKey的注册回调

    /**
     * @brief 单例类
     * @details 实例类
    */
    public static class TIMPushManagerImplHolder {
        //单例模式
        private static final TIMPushManagerImpl INSTANCE = new TIMPushManagerImpl();

        private TIMPushManagerImplHolder() {
        }

        /**
         * INSTANCE is built when the holder class is first initialized, which happens on the first
         * call here; the JVM's class-initialization lock makes sure this happens only once, even
         * across threads.
         */
        public static TIMPushManagerImpl getInstance() {
            return INSTANCE;
        }
    }

    /**
     * @brief 注册回调，在处理token结果的回调时，会调用所有的回调
     * @details 处理token结果的回调
    */
    public class TokenResultCallback extends TIMPushCallback<Object> implements TokenLogic.OnRequestTokenComplete {
        //结果回调
        private List<TIMPushCallback> callbacks = new CopyOnWriteArrayList<>();

        // 将结果回调传递给外部
        @Override
        public void onComplete(int errorCode, String token, Object data) {
            // 获取成功，将token发送到TIM服务器
            if (errorCode == 0) {
                // Passing this aggregator as the callback means its onSuccess or onError runs once
                // the server answers the upload, so queued callers learn the final result rather
                // than only the token result. Business id 0 makes setPushTokenToTIM fall back to
                // the default business id.
                TIMPushManagerImpl.this.setPushTokenToTIM(0, token, this);
            } else {
                // A failed token request goes straight to the queued callers, with the token
                // string passed along as the error message.
                onError(errorCode, token, data);
            }
        }

        @Override
        public void onError(final int errorCode, final String errorMsg, final Object extraData) {
            //主线程中回调结果
            IMContext.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Iterating a CopyOnWriteArrayList walks a snapshot, so a callback added
                    // during the loop does not disturb it. Each caller receives null as extra
                    // data.
                    for (TIMPushCallback callback : callbacks) {
                        TIMPushCallback.callbackOnError(callback, errorCode, errorMsg, null);
                    }
                    // Clearing after the loop answers each queued callback once per result; the
                    // next register call starts a new queue.
                    callbacks.clear();
                }
            });

        }

        @Override
        public void onSuccess(final Object result) {
            // Results are posted to the main thread, so caller callbacks run there whichever
            // thread the provider answered on.
            IMContext.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    for (TIMPushCallback callback : callbacks) {
                        TIMPushCallback.callbackOnSuccess(callback, result);
                    }
                    callbacks.clear();
                }
            });

        }

        /**
         * Register paths call this before starting the request, so the callback is queued before
         * any result can arrive. Adding the same callback twice means it is answered twice.
         */
        public void addCallback(TIMPushCallback callback) {
            callbacks.add(callback);
        }
    }

    /**
     * @return TIMPushManagerImpl
     * @brief 获取单例
     * @details 获取单例
    */
    public static TIMPushManagerImpl getInstance() {
        return TIMPushManagerImplHolder.getInstance();
    }
    
    /**
     * @param context 上下文
     * @brief 初始化
    */
    public void init(Context context) {
        // The field is set before ensureContext, so ensureContext only steps in when the argument
        // is null, and then falls back to the application context from TIMPushEntry.
        this.context = context;
        ensureContext(context);
        // Every call replaces all collaborators, so calling init again discards the previous
        // instances and whatever state they held.
        pushProvider = new TIMPushProvider();
        lifecycleHandler = new ActivityLifecycleHandler(this.context, pushProvider);
        clickProcessor = new NotificationClickProcessor();
        statisticStorage = new StatisticDataStorage(this.context);
        tokenLogic = new TokenLogic();
        tokenLogic.init(this.context);
        offlineEventList.clear();
        deviceInfo = "";

        NotificationBuilder.getInstance().init(this.context);

        // The platform is read from the private preferences "tpush_preference", with 1 as the
        // default when the key is absent. When it equals 3, the lifecycle handler is not
        // registered here, setPushTokenToTIM skips onTokenSet, and the AppKey register sets
        // skipLifecycleCheck.
        long platForm = this.context.getSharedPreferences("tpush_preference", Context.MODE_PRIVATE).getLong("preference_platform", 1);
        TIMPushConfig.getInstance().setRunningPlatform(platForm);
        //注册lifecycle
        if (platForm != 3) {
            ((Application)this.context.getApplicationContext()).registerActivityLifecycleCallbacks(lifecycleHandler);
        }

        TIMPushConfig.getInstance().setContext(this.context);

        // Starts from the default channel; setPushChannel can override it later.
        TIMPushConfig.getInstance().setPushChannelId(TIMPushUtils.getDefaultPushChannelId());

        // getBuildConfigField returns "" on any reflection failure, which loadConfigFromAssets
        // treats as no custom file. The cast to String happens here, outside that method's try
        // block.
        customConfigFile = (String) getBuildConfigField("custom_timpush_configs");
    }

    /**
     * @return TAG
     * @brief 获取TAG
     * @details 获取TAG
    */
    public static String getTag() {
        return TAG;
    }

    public int getCurrentPushChannelId() {
        return TIMPushConfig.getInstance().getPushChannelId();
    }

    @Override
    public void disableAutoRegisterPush() {
        setDisableAutoRegisterPush(true);
    }

    /**
     * The config stores the inverse (auto-register enabled). The write is posted to the main
     * thread, where the register code also runs.
     */
    public void setDisableAutoRegisterPush(final boolean disable) {
        IMContext.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                TIMPushLog.d(TAG, "disableAutoRegisterPush " + disable);
                TIMPushConfig.getInstance().setAutoRegisterPush(!disable);
            }
        });
    }

    /**
     * A null or empty string is logged and ignored, so the previous value stays. The new value
     * only takes effect at the next register call, when the config is reloaded.
     */
    public void setCustomConfigJson(final String json) {
        IMContext.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(json)) {
                    TIMPushLog.e(TAG, "json is null");
                    return;
                }
                TIMPushLog.d(TAG, "setCustomConfigJson = " + json);
                customConfigJson = json;
            }
        });
    }

    /**
     * The intent is kept in a field. NotificationBuilder handles it before the click processor
     * does.
     */
    public void onNotificationClicked(Intent clickIntentData) {
        TIMPushLog.d(TAG, "clickNotification");
        clickIntent = clickIntentData;
        NotificationBuilder.getInstance().handleClickIntent(clickIntent);
        clickProcessor.processClick(clickIntent);
    }

    /**
     * A businessId of 0 or less is only logged; setPushTokenToTIM then uses the default business
     * id. The token is cached in TokenLogic first, so a later getPushToken returns it without a
     * new request.
     */
    public void setPushToken(final long businessId, final String token, final TIMPushCallback callback) {
        IMContext.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                TIMPushLog.d(TAG, "setPushToken bussinessId = " + businessId + ", token = " + token);
                if (businessId <= 0) {
                    TIMPushLog.e(TAG, "invalid bussinessId " + businessId);
                }
                queryAndReportOfflineEvents();
                tokenLogic.setToken(token);
                // 设置数据推送给TIM
                setPushTokenToTIM(businessId, token, callback);
            }
        });
    }

    /**
     * A cached token is returned at once. Otherwise a request is made, and it counts as success
     * only when errorCode is 0 and the token is non-empty. Unlike registration, this path does not
     * upload the token to the server.
     */
    public void getPushToken(final Context context, final TIMPushCallback callback) {
        IMContext.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ensureContext(context);
                String oldToken = tokenLogic.getToken();
                if (TextUtils.isEmpty(oldToken)) {
                    tokenLogic.requestToken(new TokenLogic.OnRequestTokenComplete() {
                        @Override
                        public void onComplete(final int errorCode, final String token, final Object data) {
                            IMContext.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (errorCode == 0 && !TextUtils.isEmpty(token)) {
                                        TIMPushCallback.callbackOnSuccess(callback, token);
                                    } else {
                                        TIMPushCallback.callbackOnError(callback, errorCode, token, data);
                                    }
                                }
                            });
                        }

                    });
                } else {
                    TIMPushCallback.callbackOnSuccess(callback, oldToken);
                }
            }
        });
    }

    /**
     * A null or empty map is logged and dropped. The current epoch time, converted from
     * milliseconds to seconds, is cast to int and passed as the second argument to
     * buildNotification.
     */
    public void onPushMessageReceived(Map<String, String> pushMessage) {
        if (pushMessage == null || pushMessage.isEmpty()) {
            TIMPushLog.e(TAG, "onPushMessageReceived null");
            return;
        }
        long currentTime = System.currentTimeMillis() / 1000;
        NotificationBuilder.getInstance().buildNotification(pushMessage, (int)currentTime);
    }

    /**
     * This runs on the caller's thread. The whole accumulated list is cached each time, not just
     * the new batch. A null argument throws from addAll.
     */
    public void addOfflinePushEvents(List<OfflinePushEventItem> eventItemList) {
        offlineEventList.addAll(eventItemList);
        statisticStorage.cacheEvents(offlineEventList);
    }

    /**
     * Clearing the cached token makes the next getPushToken or register call request a fresh token
     * for the new channel.
     */
    public void setPushChannel(final int channelId) {
        IMContext.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                TIMPushLog.d(TAG, "setPushChannel channelId = " + channelId);
                TIMPushConfig.getInstance().setPushChannelId(channelId);
                tokenLogic.clearToken();
            }
        });
    }

    /**
     * The caller's callback is wrapped so that success always carries null and errors drop the
     * extra data. queryAndReportOfflineEvents calls this with a null callback.
     */
    public void reportPushEvent(long eventID, long eventCode, long eventResult, String eventMessage,
                                String moreMessage, String extensionMessage, final TIMPushCallback callback) {
        pushProvider.reportPushEvent(eventID, eventCode, eventResult, eventMessage, moreMessage, extensionMessage, new TIMPushCallback() {
            @Override
            public void onError(int errCode, String errMsg, Object data) {
                TIMPushCallback.callbackOnError(callback, errCode, errMsg, null);
            }

            @Override
            public void onSuccess(Object data) {
                TIMPushCallback.callbackOnSuccess(callback, null);
            }
        });
    }

    /**
     * A null or empty list is rejected before any network call. Only a failure has an effect: the
     * batch is persisted through saveOfflineEvents.
     */
    public void reportOfflinePushEvents(final List<OfflinePushEventItem> eventItemList) {
        if (eventItemList == null || eventItemList.isEmpty()) {
            TIMPushLog.e(TAG, "onPushEventReport eventItemList null");
            return;
        }
        pushProvider.reportOfflinePushEvents(eventItemList, new TIMPushCallback() {
            @Override
            public void onError(int errCode, String errMsg, Object data) {
                // 保存事件
                saveOfflineEvents(eventItemList);
            }

            @Override
            public void onSuccess(Object data) {

            }
        });
    }

    /**
     * Passes false as the flag, whereas queryAndReportOfflineEvents passes true when it saves the
     * in-memory list.
     */
    public void saveOfflineEvents(List<OfflinePushEventItem> eventItemList) {
        statisticStorage.saveEvents(eventItemList, false, null);
    }

    @Override
    public void registerPush(final Context context, final TIMPushCallback callback) {
        IMContext.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                registerPushInternal(context, callback);
            }
        });
    }

    @Override
    public void registerPush(final Context context, final int sdkAppId, final String appKey, final TIMPushCallback callback) {
        IMContext.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                registerWithAppKeyInternal(context, sdkAppId, appKey, callback);
            }
        });
    }

    /**
     * @brief 注册Key
     * @details 注册Key
     * @note 使用AppKey进行注册
    */
    private void registerWithAppKeyInternal(final Context context, final int sdkAppId, final String appKey, final TIMPushCallback callback) {
        // The sdkAppId is checked first. A value of 0 or less answers the caller at once with
        // ERROR_INVALID, and no config is loaded and no state changes.
        if (sdkAppId <= 0) {
            Log.e(TAG, "invalid sdkAppId:" + sdkAppId);
            TIMPushCallback.callbackOnError(callback, ERROR_INVALID, "invalid sdkAppId", null);
            return;
        }
        ensureContext(context);
        // The config is reloaded on every register, so setCustomConfigJson or setCustomConfigFile
        // calls made in the meantime are picked up.
        loadConfigFromAssets();
        // This flag steers later calls: unRegisterPushInternal and checkAppKeyRegistration read
        // it, and queryAndReportOfflineEvents reports "2" instead of "1".
        TIMPushConfig.getInstance().setRegisterWithAppKey(true);
        pushProvider.prepareAppKeyRegister();
        if (TIMPushConfig.getInstance().getRunningPlatform() == 3) {
            // This is a static flag and nothing in this class resets it.
            ActivityLifecycleHandler.skipLifecycleCheck = true;
        }

        deviceInfo = TIMPushUtils.getDeviceInfo();
        TIMPushLog.d(TAG, "register tpush mDeviceInfo = " + deviceInfo);

        TIMPushLog.d(TAG, "push sdk version:" + "8.1.6107" + ", type:" + "1" + ", platform:" +
                TIMPushConfig.getInstance().getRunningPlatform() + ", registerWithAppKey:" + TIMPushConfig.getInstance().getRegisterWithAppKey());
        // The callback is queued before the provider call, so even an immediate provider error
        // reaches it.
        registerWithAppKeyCallback.addCallback(callback);
        if (!TextUtils.isEmpty(registrationId)) {
            Log.d(TAG, "register tpush begin, registrationID = " + registrationId);
        }

        // registrationId is passed as it stands, including the empty string when setRegistrationID
        // was never called.
        pushProvider.registerWithAppKey(TIMPushManagerImpl.this.context, sdkAppId, registrationId, appKey, new TIMPushCallback() {
            @Override
            public void onError(int errCode, String errMsg, Object data) {
                registerWithAppKeyCallback.onError(errCode, errMsg, data);
            }

            @Override
            public void onSuccess(Object data) {
                // On this path, events are reported only after the provider succeeds;
                // registerPushInternal reports them before requesting the token.
                TIMPushManagerImpl.getInstance().queryAndReportOfflineEvents();
                // With config loaded, a token is requested and TokenResultCallback uploads it
                // before answering callers. Without config, callers get success at once with "" as
                // the result.
                if (configLoaded) {
                    tokenLogic.requestToken(registerWithAppKeyCallback);
                } else {
                    // 成功回调
                    registerWithAppKeyCallback.onSuccess("");
                }
                Log.e(TAG, "Test tpush registrationID is " + pushProvider.getRegistrationID());
            }
        });
    }

    /**
     * @param bussinessId  业务ID
     * @param token        推送token
     * @param callback     推送回调
     * @brief 设置推送token
    */
    public void setPushTokenToTIM(final long bussinessId, final String token, final TIMPushCallback callback) {
        // The lifecycle handler is notified before the token is checked, so it is told even when
        // the token is empty.
        if (TIMPushConfig.getInstance().getRunningPlatform() != 3) {
            lifecycleHandler.onTokenSet();
        }
        //参数合法性校验
        if (TextUtils.isEmpty(token)) {
            TIMPushLog.e(TAG, "setPushTokenToTIM third token is empty");

            TIMPushCallback.callbackOnError(callback, ERROR_INVALID, "token is empty", null);
            return;
        }

        // Example: a bussinessId of 0 or -5 becomes TIMPushUtils.getDefaultBusinessId(), while
        // 12345 is used unchanged.
        final long useBussinessId = bussinessId > 0 ? bussinessId : TIMPushUtils.getDefaultBusinessId();

        // Errors are posted to the main thread. Success calls the caller directly on the
        // provider's thread and passes the token, not the provider's result.
        pushProvider.setPushToken(token, useBussinessId, new TIMPushCallback() {
            @Override
            public void onError(final int errCode, final String errMsg, Object data) {
                //主线程中回调结果
                IMContext.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        TIMPushCallback.callbackOnError(callback, errCode, errMsg, null);
                    }
                });

            }

            @Override
            public void onSuccess(Object obj) {
                TIMPushCallback.callbackOnSuccess(callback, token);
            }
        });
    }

    /**
     * The id is only stored; it takes effect at the next AppKey registration. Success is reported
     * without any check.
     */
    @Override
    public void setRegistrationID(final String id, final TIMPushCallback callback) {
        IMContext.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                TIMPushLog.d(TAG, "setRegistrationID = " + id);
                registrationId = id;
                TIMPushCallback.callbackOnSuccess(callback, null);
            }
        });
    }

    @Override
    public void getRegistrationID(final TIMPushCallback callback) {
        IMContext.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Reads the provider's current id, which can differ from the value stored through
                // setRegistrationID.
                String id = pushProvider.getRegistrationID();
                TIMPushLog.d(getTag(), "getRegistrationID = " + id);
                TIMPushCallback.callbackOnSuccess(callback, id);
            }
        });
    }

    @Override
    public void unRegisterPush(final TIMPushCallback callback) {
        IMContext.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                unRegisterPushInternal(callback);
            }
        });
    }

    @Override
    public void setCustomConfigFile(final String configs) {
        IMContext.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                TIMPushManagerImpl.this.saveCustomConfigFile(configs);
            }
        });
    }

    @Override
    public void setCustomFCMRing(final String channelId, final String ringName, final boolean isPrivateRing) {
        IMContext.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                TIMPushManagerImpl.this.applyFcmRingConfig(channelId, ringName, isPrivateRing);
            }
        });
    }

    @Override
    public void setXiaoMiPushStorageRegion(final int xiaoMiStorageRegion) {
        IMContext.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                sendXiaoMiPushRegion(xiaoMiStorageRegion);
            }
        });
    }

    /**
     * @brief 无AppKey注册
    */
    private void registerPushInternal(Context context, TIMPushCallback callback) {
        // There is no argument check. Events are reported before the token request, and the token
        // result reaches callers through registerCallback.
        ensureContext(context);
        loadConfigFromAssets();
        TIMPushConfig.getInstance().setRegisterWithAppKey(false);
        deviceInfo = TIMPushUtils.getDeviceInfo();
        TIMPushLog.d(TAG, "registerPush mDeviceInfo = " + deviceInfo);

        TIMPushLog.d(TAG, "push sdk version:" + "8.1.6107" + ", type:" + "1" + ", platform:" +
                TIMPushConfig.getInstance().getRunningPlatform() + ", registerWithAppKey:" + TIMPushConfig.getInstance().getRegisterWithAppKey());
        //上报数据
        queryAndReportOfflineEvents();
        registerCallback.addCallback(callback);
        tokenLogic.requestToken(registerCallback);
    }

    /**
     * @brief 解注册
     * @details 解注册
    */
    private void unRegisterPushInternal(final TIMPushCallback callback) {
        TIMPushLog.d(TAG, "unRegisterPush");
        // Clearing the token first means a getPushToken after unregistering requests a new token.
        tokenLogic.clearToken();
        // The AppKey unregister step runs before the general unregister, and its result is not
        // observed.
        if (TIMPushConfig.getInstance().getRegisterWithAppKey()) {
            pushProvider.unRegisterAppKeyPush();
        }

        // Both outcomes are posted to the main thread. The caller is answered first, and then
        // checkAppKeyRegistration runs.
        pushProvider.unRegisterPush(new TIMPushCallback() {
            @Override
            public void onError(final int errCode, final String errMsg, Object data) {
                IMContext.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        TIMPushCallback.callbackOnError(callback, errCode, errMsg, null);
                        // 如需要，重新进行AppKey注册
                        checkAppKeyRegistration();
                    }
                });

            }

            @Override
            public void onSuccess(Object data) {
                IMContext.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        TIMPushCallback.callbackOnSuccess(callback, null);
                        // 如需要，重新进行AppKey注册
                        checkAppKeyRegistration();
                    }
                });
            }
        });
    }

    /**
     * @brief 检查AppKey注册
     * @details 使用AppKey注册时重新注册
    */
    private void checkAppKeyRegistration() {
        // Unregistering does not clear the AppKey flag, so after a registration made with an
        // AppKey this re-registers on every unregister, until a register call without a key sets
        // the flag to false.
        if (TIMPushConfig.getInstance().getRegisterWithAppKey()) {
            pushProvider.reRegisterWithAppKey(null);
        }
    }

    /**
     * @brief 上报离线事件
     * @details [统计信息]
    */
    private void queryAndReportOfflineEvents() {
        //设置sdk公共信息
        pushProvider.setCommonInfo("8.1.6107", TIMPushUtils.getAppInfo(context), null);
        // Reports the common info that setCommonInfo just set, with no callback, so its result is
        // ignored.
        pushProvider.reportCommonInfo(null);
        // Reports event id 1 and code 1 with the running platform as the result, and "2" or "1"
        // depending on the AppKey flag, with no caller callback.
        reportPushEvent(1L, 1L,
                TIMPushConfig.getInstance().getRunningPlatform(),
                TIMPushConfig.getInstance().getRegisterWithAppKey() ? "2" : "1", TIMPushUtils.getMoreMessage(), TIMPushUtils.getExtensionMessage(), null);
        // Stored events are queried asynchronously. A non-list or empty result ends the flow with
        // only a log entry.
        statisticStorage.queryOfflineEventData(new TIMPushCallback() {

            @Override
            public void onError(int errCode, String errMsg, Object data) {
                TIMPushLog.e(getTag(), "queryOfflineEventData errCode = " + errCode + ", errMsg = " + errMsg);
            }

            @Override
            public void onSuccess(Object data) {
                if (!(data instanceof List)) {
                    TIMPushLog.e(getTag(), "queryOfflineEventData invalid data");
                    return;
                }
                final List<OfflinePushEventItem> events = (List<OfflinePushEventItem>) data;
                if (events == null || events.isEmpty()) {
                    TIMPushLog.d(getTag(), "queryOfflineEventData is null");
                    return;
                }
                pushProvider.reportOfflinePushEvents(events, new TIMPushCallback() {
                    @Override
                    public void onError(int errCode, String errMsg, Object data) {
                        TIMPushLog.e(getTag(), "reportOfflinePushEvent errCode = " + errCode + ", errMsg = " + errMsg);

                        // On failure, the in-memory offlineEventList is saved with flag true, not
                        // the queried events; nothing is saved when that list is empty.
                        if (offlineEventList.isEmpty()) {
                            return;
                        }

                        statisticStorage.saveEvents(offlineEventList, true, null);

                    }

                    @Override
                    public void onSuccess(Object data) {
                        // Only a successful report marks the queried events with flag 1 and
                        // empties the in-memory list.
                        statisticStorage.updateReportFlag(events, 1);
                        offlineEventList.clear();
                    }
                });
            }
        });

    }

    /**
     * @brief 加载json配置
     * @details 从assets中读取json配置
    */
    private void loadConfigFromAssets() {
        // Precedence: customConfigJson is used raw, without a package lookup or version read;
        // otherwise the custom file name is used; otherwise "timpush-configs.json".
        String jsonConfig = null;
        if (!TextUtils.isEmpty(customConfigJson)) {
            jsonConfig = customConfigJson;
        } else {
            if (!TextUtils.isEmpty(customConfigFile)) {
                if (!customConfigFile.endsWith(".json")) {
                    customConfigFile += ".json";
                }
                jsonConfig = customConfigFile;
            } else {
                jsonConfig = "timpush-configs.json";
            }
            // The package name is the key into the top-level JSON object. For example,
            // {"version":"v","com.example.app":{...}} yields the inner object as the config string
            // and "v" as the version read.
            String applicationId = TIMPushEntry.getInstance().getApplicationContext().getPackageName();
            try {
                InputStreamReader inputStreamReader = new InputStreamReader(TIMPushEntry.getInstance().getApplicationContext().getAssets().open(jsonConfig), "UTF-8");
                BufferedReader reader = new BufferedReader(inputStreamReader);
                StringBuilder sb = new StringBuilder();
                String line = null;
                // readLine drops the line breaks and the lines are joined directly; JSON treats
                // line breaks between tokens as whitespace, so parsing is unaffected.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                inputStreamReader.close();

                JSONObject jsonObject = new JSONObject(sb.toString());
                // A missing package key, a missing version, or a value of the wrong type throws;
                // the catch sets jsonConfig to null, and configLoaded then becomes false.
                JSONObject jsonObjectPackage = (JSONObject) jsonObject.get(applicationId);
                String version = (String) jsonObject.get("version");
                // 读到的 json 文件的版本号
                TIMPushConfig.getInstance().setReadJsonVersion(version);
                jsonConfig = jsonObjectPackage.toString();
            } catch (Exception e) {
                e.printStackTrace();
                jsonConfig = null;
                TIMPushLog.e(TAG, "read json error e = " + e);
            }

        }
        if (!TextUtils.isEmpty(jsonConfig)) {
            try {
                Gson gson = new Gson();
                // configLoaded becomes true even when Gson returns a null bean; in that case the
                // previously registered bean in TIMPushConfig is kept.
                ConfigBean timPushConfigsBean = gson.fromJson(jsonConfig, ConfigBean.class);
                if (timPushConfigsBean != null) {
                    TIMPushConfig.getInstance().setRegisterConfigBean(timPushConfigsBean);
                } else {
                    TIMPushLog.e(TAG, "read json timPushConfigsBean is null");
                }
                configLoaded = true;
            } catch (Exception e) {
                configLoaded = false;
                e.printStackTrace();
                TIMPushLog.e(TAG, "read json error e = " + e);
            }
        } else {
            configLoaded = false;
            TIMPushLog.e(TAG, "jsonConfig is null");
        }
    }

    /**
     * @param configs 配置文件
     * @brief 保存自定义配置文件
    */
    private void saveCustomConfigFile(final String configs){
        // A null or empty name is logged and ignored, so the file name from BuildConfig or an
        // earlier call stays in effect.
        if (TextUtils.isEmpty(configs)) {
            TIMPushLog.e(TAG, "configs is null");
            return;
        }
        TIMPushLog.d(TAG, "setCustomConfigFile = " + configs);
        customConfigFile = configs;
    }

    /**
     * @param channelId       渠道ID
     * @param ringName        铃音名称
     * @param enable          是否可以使用fcm铃声
     * @brief applyFcmRingConfig
     * @details 应用FCM铃声配置
     */
    private void applyFcmRingConfig(String channelId, String ringName,boolean enable) {
        TIMPushLog.d(TAG, "setCustomFCMRing channelId = " + channelId + ", ringName = " + ringName + ", enable = " + enable);

        // When enabled, the channel id and sound name are written into the registered config bean.
        // When disabled, only the flag is cleared and the values written earlier stay in the bean.
        if (enable) {
            TIMPushConfig.getInstance().setEnableFCMPrivateRing(true);
            ConfigBean configBean = TIMPushConfig.getInstance().getRegisterConfigBean();
            configBean.setFcmPushChannelId(channelId);
            configBean.setFcmPushChannelSoundName(ringName);
        } else {
            TIMPushConfig.getInstance().setEnableFCMPrivateRing(false);
        }
    }

    /**
     * @param region 小米存储地区
     * @brief sendXiaoMiPushRegion
     * @details [发送小米存储地区]
    */
    private void sendXiaoMiPushRegion(final int region) {
        TIMPushLog.d(TAG, "setXiaoMiPushStorageRegion = " + region);
        // Accepts 0 through 3 inclusive; for example, -1 or 4 is logged and nothing is sent.
        if ((region < 0) || (region > 3)) {
            TIMPushLog.e(TAG, "invalid param:" + region);
            return;
        }
        //通知小米推送插件
        Map<String, Object> param = new HashMap<>();
        param.put("xiaoMiPushRegionKey", region);
        // The region is passed by name in a parameter map to a TUICore service call; this method
        // sees no result.
        TUICore.callService("TIMXiaoMiPushPlugin", "setXiaoMiPushRegion", param);
    }

    /**
     * @param context 上下文
     * @brief 确保上下文有效
    */
    private void ensureContext(Context context) {
        //尝试获取入参中的Context
        if (this.context == null) {
            if (context != null) {
                this.context = context;
            } else {
                //使用内部的Context
                this.context = TIMPushEntry.getInstance().getApplicationContext();
            }
        }
    }

    /**
     * @param fieldName 变量名
     * @brief 获取BuildConfig常量配置
     * @details [反射获取BuildConfig常量配置]
     */
    private Object getBuildConfigField(String fieldName) {
        // Builds "<packageName>.BuildConfig", with one package name mapped to a different class,
        // and reads a public static field with a null receiver. Any exception, including a null
        // context, is caught and "" is returned.
        try {
            String packageName = context.getPackageName();
            String BUILD_CONFIG = packageName + ".BuildConfig";
            if (TextUtils.equals("com.tencent.qcloud.tim.tuikit", packageName)) {
                // match Demo bundleId here
                BUILD_CONFIG = "com.tencent.qcloud.tim.demo" + ".BuildConfig";
            }
            Class<?> myClass = Class.forName(BUILD_CONFIG);
            Field field = myClass.getField(fieldName);
            return field.get(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
