/*
 * Shows the stored templates in a two-column grid. It uses the same adapter source and 1000 ms
 * fade-in wrapper as the send screen, but sets no templateCallback, so picking a template here
 * does not report back to another screen.
 */
package com.alrenor.com.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrenor.com.Adapters.TemplateAdapter;
import com.alrenor.com.R;
import com.alrenor.com.storage.TemplatePreferences;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;

public class TemplatesActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_templates);

        TemplateAdapter templateAdapter = new TemplateAdapter(TemplatesActivity.this, TemplatesActivity.this,
                TemplatePreferences.loadLastVersion(TemplatesActivity.this));
        RecyclerView templateList = findViewById(R.id.aaa);
        // The grid manager with span 2 places two templates in each row.
        templateList.setLayoutManager(new GridLayoutManager(TemplatesActivity.this, 2));
        templateList.setItemAnimator(new DefaultItemAnimator());

        AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(templateAdapter);
        alphaAdapter.setDuration(1000);
        templateList.setAdapter(alphaAdapter);

    }
}
