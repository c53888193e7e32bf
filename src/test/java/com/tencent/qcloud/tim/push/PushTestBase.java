/*
 * Gives each test a started app: plugins registered with TUICore, the TIMPushEntry provider
 * created, and the manager and server singletons at hand. Tests use idle() and the Result recorder
 * to read answers after draining the main looper.
 */
package com.tencent.qcloud.tim.push;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.tencent.imsdk.common.IMPushServer;
import com.tencent.qcloud.tim.push.impl.TIMPushManagerImpl;
import com.tencent.qcloud.tim.push.plugin.VendorPushPlugins;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app's push manager as Android does at process start, with the vendor plugins added. */
@RunWith(RobolectricTestRunner.class)
public abstract class PushTestBase {
    protected final IMPushServer server = IMPushServer.getInstance();
    protected Application app;
    protected TIMPushManagerImpl manager;

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        // The plugins are registered before the provider is created, so that startup can find a
        // plugin for the chosen channel.
        VendorPushPlugins.register();
        Robolectric.setupContentProvider(TIMPushEntry.class);
        manager = TIMPushManagerImpl.getInstance();
    }

    protected static void idle() {
        // Runs the tasks waiting on the main looper, including posted callbacks, so the Result
        // fields are filled before tests assert on them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Records what a push call answered. */
    protected static class Result extends TIMPushCallback<Object> {
        boolean called;
        Object data;
        int errCode;
        String errMsg;

        @Override
        public void onSuccess(Object data) {
            called = true;
            this.data = data;
        }

        @Override
        public void onError(int errCode, String errMsg, Object data) {
            called = true;
            this.errCode = errCode;
            this.errMsg = errMsg;
        }
    }
}
