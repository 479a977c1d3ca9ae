/*
 * Persists TemplateList data in two SharedPreferences files. "Templates" holds each template's
 * fields under the field name plus its id, and "LastVersionIds" holds the newest list's version
 * with its ids in order. saveTemplates writes both files, and loadTemplates rebuilds templates by
 * walking ids upward from 1. loadLastVersion joins the two, returning the newest version's
 * templates behind a blank placeholder. Template ids must be nonzero, since 0 marks a missing
 * entry in both read loops.
 */
package com.alrenor.com.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.alrenor.com.model.Template;
import com.alrenor.com.model.TemplateList;

import java.util.ArrayList;
import java.util.Objects;

public class TemplatePreferences {

    /**
     * A null context writes nothing. An empty list also writes nothing, because both the apply and
     * saveLastVersion sit inside the loop.
     */
    public static void saveTemplates(Context context, ArrayList<TemplateList> templateList) {

        if (context != null) {
            String PREFER_NAME = "Templates";
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            for (int i = 0; i < templateList.size(); i++) {

                // Overwritten by each list, so the stored version ends up as the last list's.
                editor.putInt("version", templateList.get(i).getVersion());
                for (int t = 0; t < templateList.get(i).getTemplates().size(); t++) {

                    // Keys are the field name plus the template id, so id 7 gives "FontFamily7"; a
                    // later list's template with the same id overwrites the earlier one.
                    editor.putString("FontFamily" + templateList.get(i).getTemplates().get(t).getTemplateId(), templateList.get(i).getTemplates().get(t).getFontFamily());
                    editor.putString("FontSize" + templateList.get(i).getTemplates().get(t).getTemplateId(), templateList.get(i).getTemplates().get(t).getFontSize());
                    editor.putString("FontWeight" + templateList.get(i).getTemplates().get(t).getTemplateId(), templateList.get(i).getTemplates().get(t).getFontWeight());
                    editor.putString("FontColor" + templateList.get(i).getTemplates().get(t).getTemplateId(), templateList.get(i).getTemplates().get(t).getFontColor());
                    editor.putString("MessageWidth" + templateList.get(i).getTemplates().get(t).getTemplateId(), templateList.get(i).getTemplates().get(t).getMessageWidth());
                    editor.putString("TextAlignment" + templateList.get(i).getTemplates().get(t).getTemplateId(), templateList.get(i).getTemplates().get(t).getTextAlignment());
                    editor.putString("ImageBackgroundPosition" + templateList.get(i).getTemplates().get(t).getTemplateId(), templateList.get(i).getTemplates().get(t).getImageBackgroundPosition());
                    editor.putString("ImageBackgroundSize" + templateList.get(i).getTemplates().get(t).getTemplateId(), templateList.get(i).getTemplates().get(t).getImageBackgroundSize());
                    editor.putString("ImageBackgroundRepeat" + templateList.get(i).getTemplates().get(t).getTemplateId(), templateList.get(i).getTemplates().get(t).getImageBackgroundRepeat());
                    editor.putString("ImageUrl" + templateList.get(i).getTemplates().get(t).getTemplateId(), templateList.get(i).getTemplates().get(t).getImageUrl());
                    // Storing the id under its own key lets loadTemplates find it, since that loop
                    // stops at the first id with neither this key nor an ImageUrl.
                    editor.putInt("TemplateId" + templateList.get(i).getTemplates().get(t).getTemplateId(), templateList.get(i).getTemplates().get(t).getTemplateId());
                }
                editor.apply();
                // Runs once per list, and each run records the last list of the whole argument.
                saveLastVersion(context, templateList);
            }
        }
    }

    /**
     * templateLists must be non-empty, since its last element is read without a check.
     */
    public static void saveLastVersion(Context context, ArrayList<TemplateList> templateLists) {

        if (context != null) {
            String PREFER_NAME = "LastVersionIds";
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            ArrayList<Template> templates = templateLists.get(templateLists.size() - 1).getTemplates();
            int version = templateLists.get(templateLists.size() - 1).getVersion();
            editor.putInt("version", version);
            for (int i = 0; i < templates.size(); i++) {
                // Ids go under "TemplateId" plus version plus index. For example, version 2 with
                // ids 5 and 9 gives "TemplateId20"=5 and "TemplateId21"=9.
                editor.putInt("TemplateId" + version + i, templates.get(i).getTemplateId());
            }
            editor.apply();
        }
    }

    public static TemplateList loadLastVersion(Context context) {
        String PREFER_NAME = "LastVersionIds";
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE);
        TemplateList lastVersion = new TemplateList();
        // Falls back to 0 when nothing has been saved yet.
        int versionNumber = sharedPreferences.getInt("version", 0);
        lastVersion.setVersion(versionNumber);
        //get All Templates
        TemplateList allTemplates = loadTemplates(context);

        //get Id's of last version
        int counter = 0;
        ArrayList<Integer> idsList = new ArrayList<>();
        // Reads ids in index order until an entry is missing or zero; in the example it collects 5
        // and 9 and stops at "TemplateId22".
        while (sharedPreferences.getInt("TemplateId" + versionNumber + counter, 0) != 0) {
            idsList.add(sharedPreferences.getInt("TemplateId" + versionNumber + counter, 0));
            counter++;
        }
        //create empty version
        TemplateList emptyTemplateList = new TemplateList();
        //set empty template
        Template emptyTemplate = new Template(0, "", "", "",
                "", "", "", "", "", "", "");
        // The result always starts with this blank id-0 template, so its size is one plus the
        // number of matched ids.
        emptyTemplateList.getTemplates().add(emptyTemplate);

        emptyTemplateList.setVersion(versionNumber);
        //add the stored templates of the last version
        for (int x = 0; x < idsList.size(); x++) {
            // Each id takes the first stored template with that id, and ids with no stored
            // template are skipped, so the example yields blank, 5, 9.
            for (int y = 0; y < allTemplates.getTemplates().size(); y++) {
                if (allTemplates.getTemplates().get(y).getTemplateId() == idsList.get(x)) {
                    emptyTemplateList.getTemplates().add(allTemplates.getTemplates().get(y));
                    break;
                }
            }
        }
        return emptyTemplateList;
    }

    public static TemplateList loadTemplates(Context context) {

        String PREFER_NAME = "Templates";
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE);
        TemplateList templateList = new TemplateList();
        templateList.setVersion(sharedPreferences.getInt("version", 0));
        // t is both the loop counter and the template id in every key, so only ids 1, 2, 3 and so
        // on without a gap are read. With ids 1, 2 and 4 stored, the loop stops at 3 and never
        // loads 4.
        int t = 1;
        while (sharedPreferences.getInt("TemplateId" + t, 0) != 0 || !Objects.requireNonNull(sharedPreferences.getString("ImageUrl" + t, "")).isEmpty()) {

            Template template = new Template(sharedPreferences.getInt("TemplateId" + t, 0),
                    sharedPreferences.getString("FontFamily" + t, ""),
                    sharedPreferences.getString("FontSize" + t, ""),
                    sharedPreferences.getString("FontWeight" + t, ""),
                    sharedPreferences.getString("FontColor" + t, ""),
                    sharedPreferences.getString("MessageWidth" + t, ""),
                    sharedPreferences.getString("TextAlignment" + t, ""),
                    sharedPreferences.getString("ImageBackgroundPosition" + t, ""),
                    sharedPreferences.getString("ImageBackgroundSize" + t, ""),
                    sharedPreferences.getString("ImageBackgroundRepeat" + t, ""),
                    sharedPreferences.getString("ImageUrl" + t, ""));

            templateList.getTemplates().add(template);
            t++;
        }
        return templateList;
    }
}
