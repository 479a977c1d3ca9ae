/*
 * Edit-profile outcome; success passes a StatusCodeResponse, failure passes nothing.
 */
package com.alrenor.com.responses;

import com.alrenor.com.model.StatusCodeResponse;

public interface ResponseEditProfile {
    void onSuccessfulEditProfile(StatusCodeResponse statusCode);

    void onFailureEditProfile();
}
