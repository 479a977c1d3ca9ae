/*
 * Keeps one URL per integer position in the "ImageTemplate" preferences file, under
 * "ImagePreferance" plus the position, so position 3 uses key "ImagePreferance3". saveImage does
 * nothing for a null context and writes asynchronously through apply. loadImage returns an empty
 * string when nothing is stored.
 */
package com.alrenor.com.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class ImagePreferences {

    public static void saveImage(Context context, String url, int position) {
        if (context != null) {
            String PREFER_NAME = "ImageTemplate";
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("ImagePreferance" + position, url);
            editor.apply();
        }
    }

    public static String loadImage(Context context, int position){
        String PREFER_NAME = "ImageTemplate";
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString("ImagePreferance" + position,"");
    }
}
