// Stand-in for Snap Creative Kit's SnapMediaSizeException (not served); the stand-in factory never throws it.
package com.snapchat.kit.sdk.creative.exceptions;

public class SnapMediaSizeException extends Exception {
}
