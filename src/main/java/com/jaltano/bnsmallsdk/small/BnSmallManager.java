/*
 * Process-wide holder of SDK settings. init reads the app's manifest meta-data, keeps the
 * application context and hands BN_SERVER to BnHttpHelper, while uid and game version are set
 * later by callers. Until init runs, getContext returns null and the manifest-backed getters
 * return null or 0. UIManager.getText relies on the context stored here.
 */
package com.jaltano.bnsmallsdk.small;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.jaltano.basecompose.network.BnHttpHelper;

/**
 * SDK 的共用信息：清单 meta-data 里的设置，以及用户和游戏的信息
 */
public class BnSmallManager {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance. The
     * second null check inside the lock stops two racing threads from each creating one.
     */
    private volatile static BnSmallManager _instance;

    public static BnSmallManager getInstance() {
        if (_instance == null) {
            synchronized (BnSmallManager.class) {
                if (_instance == null) {
                    _instance = new BnSmallManager();
                }
            }
        }
        return _instance;
    }

    private static final String SDK_VERSION = "1.0.0";

    public String sgVersion = "";

    private Context mContext;
    private String mUid;
    private String mAppId;
    private String mAppKey;
    private String mChannel;
    private int mSdkType;
    private String mGameVersion;

    /**
     * 读清单里的 BN_APP_ID、BN_APP_KEY、BN_CHANNEL、BN_SDK_TYPE、BN_SERVER
     */
    public void init(Context context) {
        // The application context is stored so the long-lived singleton does not keep the passed
        // Activity.
        mContext = context.getApplicationContext();
        Bundle meta = null;
        try {
            meta = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // When the lookup fails or the app declares no meta-data, an empty Bundle makes every
        // setting below read as null and the SDK type as 0.
        if (meta == null) {
            meta = new Bundle();
        }
        mAppId = meta.getString("BN_APP_ID");
        mAppKey = meta.getString("BN_APP_KEY");
        mChannel = meta.getString("BN_CHANNEL");
        Object sdkType = meta.get("BN_SDK_TYPE");
        // The value is read as Object because a numeric manifest value arrives as Integer and a
        // quoted one as String. Both parse through their text, so 3 or "3" give 3, a missing key
        // gives 0, and non-numeric text throws NumberFormatException.
        mSdkType = sdkType == null ? 0 : Integer.parseInt(String.valueOf(sdkType));
        BnHttpHelper.setBaseUrl(meta.getString("BN_SERVER"));
    }

    public Context getContext() {
        return mContext;
    }

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public String getJunhaiChannel() {
        return mChannel;
    }

    public int getSdkType() {
        return mSdkType;
    }

    public String getGameVersion() {
        return mGameVersion;
    }

    public void setGameVersion(String gameVersion) {
        mGameVersion = gameVersion;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * 没有接入广告标识服务，为空
     */
    public String getAdid() {
        return "";
    }

    public String getUseragent() {
        return System.getProperty("http.agent", "");
    }
}
