/*
 * Watches every activity of the app. When an activity is created with an intent that carries
 * NotificationBuilder.EXTRA_NOTIFICATION_ID, the intent goes to the manager as a notification
 * click. On the first activity start it checks, once, whether to register push. onTokenSet must be
 * called before that first start to stop the automatic registration, and the static
 * skipLifecycleCheck switch turns off both checks.
 */
package com.tencent.qcloud.tim.push.components;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.tencent.qcloud.tim.push.config.TIMPushConfig;
import com.tencent.qcloud.tim.push.impl.TIMPushManagerImpl;
import com.tencent.qcloud.tim.push.model.TIMPushProvider;
import com.tencent.qcloud.tim.push.notification.NotificationBuilder;
import com.tencent.qcloud.tim.push.utils.TIMPushLog;

/**
 * @brief 活动周期处理
 * @details Hands an activity started by a tap on a push notification to onNotificationClicked,
 * and registers push once when the app first comes to the foreground with no token set yet.
 */
public class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "ActivityLifecycleHandler";

    public static boolean skipLifecycleCheck = false;   //关闭检查

    private final Context context;
    /**
     * Set by onTokenSet and never cleared here.
     */
    private boolean tokenSet = false;
    /**
     * Makes the foreground check one-shot: after the first onActivityStarted, later starts return
     * early even if the config changes.
     */
    private boolean autoRegisterChecked = false;

    public ActivityLifecycleHandler(Context context, TIMPushProvider pushProvider) {
        this.context = context;
    }

    public void onTokenSet() {
        tokenSet = true;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // NotificationBuilder puts this extra on every notification's intent, so a normal launch
        // has none and is ignored.
        if (skipLifecycleCheck || !activity.getIntent().hasExtra(NotificationBuilder.EXTRA_NOTIFICATION_ID)) {
            return;
        }
        TIMPushManagerImpl.getInstance().onNotificationClicked(activity.getIntent());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (skipLifecycleCheck || autoRegisterChecked) {
            return;
        }
        autoRegisterChecked = true;
        if (!tokenSet && TIMPushConfig.getInstance().isAutoRegisterPush()) {
            TIMPushLog.d(TAG, "auto registerPush");
            // Passes a null callback, so the outcome is not reported back here.
            TIMPushManagerImpl.getInstance().registerPush(context, null);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
