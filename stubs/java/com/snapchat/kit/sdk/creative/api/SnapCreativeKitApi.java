// Stand-in for Snap Creative Kit's SnapCreativeKitApi (not served): Snapchat is another app, so send()
// only logs and records what it was handed (in `sent`, for tests).
package com.snapchat.kit.sdk.creative.api;

import android.util.Log;

import com.snapchat.kit.sdk.creative.models.SnapPhotoContent;

import java.util.ArrayList;
import java.util.List;

public class SnapCreativeKitApi {
    public static final List<SnapPhotoContent> sent = new ArrayList<>();

    public void send(SnapPhotoContent content) {
        sent.add(content);
        Log.i("SnapCreativeKit", "send " + content.getSnapPhoto().getFile() + " " + content.getAttachmentUrl());
    }
}
