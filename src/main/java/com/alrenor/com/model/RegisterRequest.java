/*
 * Gson request body carrying every registration field. All values are set once through the
 * constructor, and nothing reads them back because the class has no getters.
 */
package com.alrenor.com.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of account/register. Each JSON key is the field name.
 */
public class RegisterRequest {
    @SerializedName("subdomain")
    private String subdomain;
    @SerializedName("email")
    private String email;
    @SerializedName("password")
    private String password;
    @SerializedName("gender")
    private String gender;
    @SerializedName("name")
    private String name;
    /**
     * A primitive boolean, so acceptTerms is always present in the JSON, false unless set.
     */
    @SerializedName("acceptTerms")
    private boolean acceptTerms;
    @SerializedName("country")
    private String country;
    @SerializedName("phoneNumber")
    private String phoneNumber;
    /**
     * Sent exactly as the String given. No date formatting happens here, so the caller decides the
     * format.
     */
    @SerializedName("birthDate")
    private String birthDate;

    /**
     * Arguments follow field order with acceptTerms between name and country. The other eight are
     * Strings, so swapping two of them still compiles.
     */
    public RegisterRequest(String subdomain, String email, String password, String gender, String name,
                           boolean acceptTerms, String country, String phoneNumber, String birthDate) {
        this.subdomain = subdomain;
        this.email = email;
        this.password = password;
        this.gender = gender;
        this.name = name;
        this.acceptTerms = acceptTerms;
        this.country = country;
        this.phoneNumber = phoneNumber;
        this.birthDate = birthDate;
    }
}
