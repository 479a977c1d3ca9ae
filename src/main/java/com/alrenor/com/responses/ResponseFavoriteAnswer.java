/*
 * Favorite-answer outcome carrying the favorite flag and an ImageView; success also passes
 * commentId.
 */
package com.alrenor.com.responses;

import android.widget.ImageView;

public interface ResponseFavoriteAnswer {
    void onSuccessfulFavoriteAnswer(Boolean isFavorite, ImageView imageView, int commentId);


    void onFailFavoriteAnswer(Boolean isFavorite, ImageView imageView);
}
