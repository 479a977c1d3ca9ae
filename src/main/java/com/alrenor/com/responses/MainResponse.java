package com.alrenor.com.responses;

/**
 * Two-way outcome callback carrying no data, for success or failure.
 */
public interface MainResponse {

    void onSuccessful();
    void onFailure();
}
