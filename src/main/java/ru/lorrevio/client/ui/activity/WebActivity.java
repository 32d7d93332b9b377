/*
 * Loads the URL passed in the const_url extra into the layout's WebView, and finishes at once when
 * that extra is absent. It registers no broadcast actions, and its response handler does nothing.
 */
package ru.lorrevio.client.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.webkit.WebView;

import ru.lorrevio.client.R;

/**
 * Просмотр сайта внутри Mamba в webview
 */
public class WebActivity extends MambaActivity {

    /**
     * Extra key under which callers pass the page address to load.
     */
    public static final String URL = "const_url";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_activity);
        String url = getIntent().getStringExtra(URL);
        // Without a URL there is nothing to show, so the activity closes instead of leaving an
        // empty WebView.
        if(url != null){
            WebView wv = (WebView) findViewById(R.id.webview);
            wv.loadUrl(url);
        } else {
            finish();
        }
    }

    @Override
    protected IntentFilter getIntentFilter() {
        return null;
    }

    @Override
    public void onResponseReceive(Intent intent) {

    }
}
