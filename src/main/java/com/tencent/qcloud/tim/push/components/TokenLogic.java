/*
 * Stores the push token under one preferences key. It fetches a fresh token by calling the
 * getPushToken service of the plugin that TIMPushUtils names for the configured channel. init must
 * run before any other method, because the preferences are null until then.
 */
package com.tencent.qcloud.tim.push.components;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.qcloud.tim.push.config.TIMPushConfig;
import com.tencent.qcloud.tim.push.utils.TIMPushLog;
import com.tencent.qcloud.tim.push.utils.TIMPushUtils;
import com.tencent.qcloud.tuicore.TUICore;

/**
 * @brief token处理
 * @details Keeps the push token in preferences and requests a new one from the push plugin of
 * the current channel.
 */
public class TokenLogic {
    private static final String TAG = "TokenLogic";
    private static final String PREFERENCE_TOKEN = "preference_token";

    public static final int ERROR_NO_PUSH_PLUGIN = -2;

    private SharedPreferences preferences;

    /**
     * @brief token请求结果: errorCode 0 with the token, else the code and an error message
     */
    public interface OnRequestTokenComplete {
        void onComplete(int errorCode, String token, Object data);
    }

    public void init(Context context) {
        preferences = context.getSharedPreferences("tpush_preference", Context.MODE_PRIVATE);
    }

    public String getToken() {
        // Returns an empty string when no token has been stored, or after clearToken.
        return preferences.getString(PREFERENCE_TOKEN, "");
    }

    public void setToken(String token) {
        // apply writes to disk in the background; the in-memory value can be read at once.
        preferences.edit().putString(PREFERENCE_TOKEN, token).apply();
    }

    public void clearToken() {
        preferences.edit().remove(PREFERENCE_TOKEN).apply();
    }

    /**
     * @brief 请求token
     * @details Asks the current channel's plugin through TUICore, stores the token it gives and
     * completes with it; completes with an error when no plugin answers.
     */
    public void requestToken(OnRequestTokenComplete listener) {
        int channelId = TIMPushConfig.getInstance().getPushChannelId();
        String pluginName = TIMPushUtils.getPushPluginName(channelId);
        Object token = TUICore.callService(pluginName, "getPushToken", null);
        // A null, non-string or empty answer is treated as no plugin, and the stored token is left
        // unchanged.
        if (!(token instanceof String) || TextUtils.isEmpty((String) token)) {
            TIMPushLog.e(TAG, "no push plugin answers for channel " + channelId);
            // The listener must not be null, since it is called directly.
            listener.onComplete(ERROR_NO_PUSH_PLUGIN, "no push plugin for channel " + channelId, null);
            return;
        }
        // The token is stored before the listener runs, so getToken inside the listener already
        // returns the new token.
        setToken((String) token);
        listener.onComplete(0, (String) token, null);
    }
}
