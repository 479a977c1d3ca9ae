/*
 * Single callback passing a chosen Template together with a Bitmap.
 */
package com.alrenor.com.responses;

import android.graphics.Bitmap;

import com.alrenor.com.model.Template;

public interface ResponseSelectTemplate {
    void onSelectTemplate(Template template, Bitmap bitmap);
}
