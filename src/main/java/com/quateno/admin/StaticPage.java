/*
 * Base screen for fixed text pages. A subclass passes a title and a body string resource id to the
 * constructor, and onCreate puts the title on the toolbar and the body in page_text, with an Up
 * arrow.
 */
package com.quateno.admin;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * A drawer page showing a title and a text from strings.xml under the toolbar, with Up.
 */
abstract class StaticPage extends AppCompatActivity {
    /**
     * These are resource ids, not text. They are fixed in the constructor because the system
     * creates activities through the subclass's no-argument constructor.
     */
    private final int title, text;

    StaticPage(int title, int text) {
        this.title = title;
        this.text = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_static_page);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.page_text)).setText(text);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes this screen and returns to whatever was below it on the back stack.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
