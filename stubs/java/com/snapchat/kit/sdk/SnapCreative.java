// Stand-in for Snap Creative Kit (com.snapchat.kit.sdk.SnapCreative; not served): hands out the stand-in factory and api.
package com.snapchat.kit.sdk;

import android.content.Context;

import com.snapchat.kit.sdk.creative.api.SnapCreativeKitApi;
import com.snapchat.kit.sdk.creative.media.SnapMediaFactory;

public class SnapCreative {
    public static SnapMediaFactory getMediaFactory(Context context) {
        return new SnapMediaFactory();
    }

    public static SnapCreativeKitApi getApi(Context context) {
        return new SnapCreativeKitApi();
    }
}
