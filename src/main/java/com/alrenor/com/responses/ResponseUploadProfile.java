/*
 * Photo upload outcome callback with no data in either case.
 */
package com.alrenor.com.responses;

public interface ResponseUploadProfile {
    void onSuccessfulUploadPhoto();

    void onFailureUploadPhoto();
}
