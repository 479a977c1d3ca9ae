// Stand-in for Snap Creative Kit's SnapMediaFactory (not served): wraps the file, no size check.
package com.snapchat.kit.sdk.creative.media;

import com.snapchat.kit.sdk.creative.exceptions.SnapMediaSizeException;

import java.io.File;

public class SnapMediaFactory {
    public SnapPhotoFile getSnapPhotoFromFile(File file) throws SnapMediaSizeException {
        return new SnapPhotoFile(file);
    }
}
