package com.alrenor.com.responses;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Like outcome carrying the like state, the views to update and the row position.
 */
public interface ResponseLikeReflection {

    void onSuccessfulLikeReflection(Boolean isLiked, ImageView likeButton, int position, TextView likeCount);


    void onFailLikeReflection(Boolean isLiked, ImageView likeButton, int position, TextView likeCount);
}
