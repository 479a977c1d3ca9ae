/*
 * Delivers a list of TemplateList on success; failure carries no data.
 */
package com.alrenor.com.responses;

import com.alrenor.com.model.TemplateList;

import java.util.ArrayList;

public interface ResponseGetTemplates {

    void onSuccessfulGetTemplates(ArrayList<TemplateList> templateList);

    void onFailGetTemplates();
}
