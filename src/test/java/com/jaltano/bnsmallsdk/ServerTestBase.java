package com.jaltano.bnsmallsdk;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import bnserver.BnServer;

import com.jaltano.basecompose.utils.DeviceInfoManager;
import com.jaltano.bnsmallsdk.small.BnSmallManager;

import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/** Starts the server stand-in for each test and points the SDK's BN_SERVER setting at it. */
public abstract class ServerTestBase {

    protected BnServer server;
    protected Activity activity;

    @Before
    public void startServer() throws Exception {
        server = new BnServer(0).start();
        activity = Robolectric.buildActivity(Activity.class, new Intent().putExtra("uid", "u100")).setup().get();
        // BN_SERVER, the setting, points at the server started here
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("BN_SERVER", server.getUrl());
        BnSmallManager.getInstance().init(activity);
        DeviceInfoManager.getInstance().init(activity);
        BnSmallManager.getInstance().setUid("u100");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until value gives non-null, for at most 10 s. */
    public static <T> T await(Supplier<T> value) {
        long deadline = System.currentTimeMillis() + 10000;
        while (value.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertNotNull("no answer in time", value.get());
        return value.get();
    }
}
