/*
 * Turns channel reporting into the SDK's event upload: uploadAd packs the ad event code, platform,
 * type and three ids into a map and passes it to uploadGame under the name "ad", and uploadGame
 * puts any map under "extra", next to "event", before handing it to BnQdSDK.uploadGame.
 */
package com.galtetec.bnchannel;

import android.app.Activity;

import com.jaltano.bnsmallsdk.sdk.BnQdSDK;

import java.util.HashMap;
import java.util.Map;

/**
 * 渠道的上报，经 SDK 的事件上报发到服务器
 */
public class LogModel {

    /**
     * @param event 1 加载，2 展示，3 点击
     */
    public void uploadAd(Activity activity, int event, int platform, String type, String code_id, String placement_id, String unit_id) {
        Map<String, Object> map = new HashMap<>();
        map.put("ad_event", event);
        map.put("platform", platform);
        map.put("type", type);
        map.put("code_id", code_id);
        map.put("placement_id", placement_id);
        map.put("unit_id", unit_id);
        uploadGame(activity, "ad", map);
    }

    public void uploadGame(Activity activity, String eventName, Map<String, Object> map) {
        HashMap<String, Object> eventData = new HashMap<>();
        eventData.put("event", eventName);
        eventData.put("extra", map);
        BnQdSDK.getInstance().uploadGame(eventData);
    }
}
