/*
 * Stand-in for the media (attribution) platform that MediaFactory loads: it sends nothing and
 * logs each event with its values under the tag MediaPlatform.
 */
package mediaplatform;

import android.app.Activity;
import android.util.Log;

import com.galtetec.lrsmallsdk.LrMediaApi;

public class MediaPlatformApi implements LrMediaApi {

    private static final String TAG = "MediaPlatform";

    @Override
    public void init(Activity activity) {
        Log.i(TAG, "init");
    }

    @Override
    public void setUserUniqueId(Activity activity, String uid) {
        Log.i(TAG, "setUserUniqueId " + uid);
    }

    @Override
    public void onRegister(Activity activity) {
        Log.i(TAG, "onRegister");
    }

    @Override
    public void onAdReward(Activity activity) {
        Log.i(TAG, "onAdReward");
    }

    @Override
    public void onPurchase(Activity activity, String productName, String productId, int count, String currency, int amount) {
        Log.i(TAG, "onPurchase " + productName + " " + productId + " x" + count + " " + currency + " " + amount);
    }

    @Override
    public void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    @Override
    public void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }
}
