package com.alrenor.com.responses;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Like outcome carrying the like state, the views to update and the reflectionId.
 */
public interface ResponseLikeReflection {

    void onSuccessfulLikeReflection(Boolean isLiked, ImageView lineLike, int reflectionId, TextView lineLikeCanter);


    void onFailLikeReflection(Boolean isLiked, ImageView lineLike, int reflectionId, TextView lineLikeCanter);
}
