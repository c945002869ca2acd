/*
 * Creates the media API by reflection, so this code compiles without it; any failure (class
 * absent, no accessible no-arg constructor, or not an LrMediaApi) gives null.
 */
package com.galtetec.bnchannel;

import com.galtetec.lrsmallsdk.LrMediaApi;

/**
 * 应用带有媒体平台时创建它的 LrMediaApi，否则返回 null
 */
public class MediaFactory {

    private static final String MEDIA_API_CLASS = "mediaplatform.MediaPlatformApi";

    public static LrMediaApi createMediaApi() {
        try {
            return (LrMediaApi) Class.forName(MEDIA_API_CLASS).newInstance();
        } catch (Exception e) {
            return null;
        }
    }
}
