/*
 * Stand-in for the ad network that shows a BN ad slot's unit. It shows nothing: load keeps the
 * unit as ready, and show answers shown, rewarded (for a RewardedVideo unit) and closed for a unit
 * that was loaded, or an error for one that was not.
 */
package adnetwork;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class AdNetwork {

    public static final String LOADED = "loaded";
    public static final String SHOWN = "shown";
    public static final String REWARDED = "rewarded";
    public static final String CLOSED = "closed";
    public static final String ERROR = "error";

    public interface Listener {
        void onEvent(String event, String msg);
    }

    private static final Set<String> ready = new HashSet<>();

    public static void load(Activity activity, String unitId, Listener listener) {
        if (TextUtils.isEmpty(unitId)) {
            listener.onEvent(ERROR, "广告单元为空");
            return;
        }
        ready.add(unitId);
        listener.onEvent(LOADED, unitId);
    }

    public static void show(Activity activity, String unitId, String type, Listener listener) {
        if (!ready.remove(unitId)) {
            listener.onEvent(ERROR, "广告未加载");
            return;
        }
        listener.onEvent(SHOWN, unitId);
        if ("RewardedVideo".equals(type))
            listener.onEvent(REWARDED, unitId);
        listener.onEvent(CLOSED, unitId);
    }
}
