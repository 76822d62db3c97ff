/*
 * Reads three intent extras once in onCreate: title fills the header, textZoom sets the page's
 * text scaling and URL is loaded.
 */
package com.torteren.location.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.torteren.location.base.BaseActivity;
import com.radara.location.R;

/**
 * Shows a web page: the extras "URL", "title" and "textZoom" put by BaseActivity.startWebActivity.
 */
public class WebActivity extends BaseActivity {
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        findViewById(R.id.btn_web_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_web_title)).setText(getIntent().getStringExtra("title"));
        webView = findViewById(R.id.webView);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        // Percent scale; 100, the fallback when the extra is absent, means normal size.
        webView.getSettings().setTextZoom(getIntent().getIntExtra("textZoom", 100));
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }
}
