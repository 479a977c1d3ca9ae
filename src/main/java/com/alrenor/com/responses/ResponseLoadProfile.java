/*
 * Delivers a UserProfile2 on success; failure carries no data.
 */
package com.alrenor.com.responses;

import com.alrenor.com.model.UserProfile2;

public interface ResponseLoadProfile {
    void onSuccessfulLoadProfile(UserProfile2 userProfile);

    void onFailureLoadProfile();
}
