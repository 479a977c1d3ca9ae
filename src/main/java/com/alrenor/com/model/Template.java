/*
 * Describes how a message card is drawn: font, colour, text width and alignment, and a background
 * image with position, size and repeat settings. Gson fills it from the capitalised keys, and the
 * constructor lets code build one directly. Every field is read back through a plain getter. All
 * values except templateId are Strings passed on as received, so parsing them, such as turning
 * MessageWidth into a number, is left to whoever reads them.
 */
package com.alrenor.com.model;

import com.google.gson.annotations.SerializedName;

/**
 * Card template. The JSON keys are capitalised like TemplateList's; MessageWidth is a percentage
 * string such as "80%" or "100%", read as a whole number.
 */
public class Template {
    /**
     * Primitive, so a JSON object without TemplateId yields 0.
     */
    @SerializedName("TemplateId")
    private int templateId;
    @SerializedName("FontFamily")
    private String fontFamily;
    /**
     * FontSize and FontWeight are Strings, so any unit or keyword in them stays as the JSON gave
     * it.
     */
    @SerializedName("FontSize")
    private String fontSize;
    @SerializedName("FontWeight")
    private String fontWeight;
    @SerializedName("FontColor")
    private String fontColor;
    /**
     * Kept with its '%' sign, so "80%" must be stripped to 80 before use as a number. A value
     * without '%' reaches the reader unchanged.
     */
    @SerializedName("MessageWidth")
    private String messageWidth;
    @SerializedName("TextAlignment")
    private String textAlignment;
    @SerializedName("ImageBackgroundPosition")
    private String imageBackgroundPosition;
    @SerializedName("ImageBackgroundSize")
    private String imageBackgroundSize;
    @SerializedName("ImageBackgroundRepeat")
    private String imageBackgroundRepeat;
    /**
     * A URL string as received; nothing here checks or loads it.
     */
    @SerializedName("ImageUrl")
    private String imageUrl;

    /**
     * Eleven arguments in field order. Ten of them are Strings, so mixing up two still compiles.
     */
    public Template(int templateId, String fontFamily, String fontSize, String fontWeight, String fontColor,
                    String messageWidth, String textAlignment, String imageBackgroundPosition,
                    String imageBackgroundSize, String imageBackgroundRepeat, String imageUrl) {
        this.templateId = templateId;
        this.fontFamily = fontFamily;
        this.fontSize = fontSize;
        this.fontWeight = fontWeight;
        this.fontColor = fontColor;
        this.messageWidth = messageWidth;
        this.textAlignment = textAlignment;
        this.imageBackgroundPosition = imageBackgroundPosition;
        this.imageBackgroundSize = imageBackgroundSize;
        this.imageBackgroundRepeat = imageBackgroundRepeat;
        this.imageUrl = imageUrl;
    }

    public int getTemplateId() {
        return templateId;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public String getFontSize() {
        return fontSize;
    }

    public String getFontWeight() {
        return fontWeight;
    }

    public String getFontColor() {
        return fontColor;
    }

    public String getMessageWidth() {
        return messageWidth;
    }

    public String getTextAlignment() {
        return textAlignment;
    }

    public String getImageBackgroundPosition() {
        return imageBackgroundPosition;
    }

    public String getImageBackgroundSize() {
        return imageBackgroundSize;
    }

    public String getImageBackgroundRepeat() {
        return imageBackgroundRepeat;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
