/*
 * Shows the page given in the "url" extra, with the "name" extra as its title, and enables
 * JavaScript and DOM storage. A non-cancelable progress dialog covers each page load. It is shown
 * again for every link followed inside the view and dismissed when the page finishes.
 */
package com.velrafen.normevo;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class AdminwebvActivity extends AppCompatActivity {
    WebView webView;
    TextView textView;

    private ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adminwebv);

        textView=findViewById(R.id.txtname);
        webView=findViewById(R.id.webview);

        textView.setText(getIntent().getStringExtra("name"));
        // The dialog cannot be cancelled by the user. Only onPageFinished or onDestroy closes it.
        progressDialog = ProgressDialog.show(this, "Loading","Please wait...", true);
        progressDialog.setCancelable(false);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                progressDialog.show();
                view.loadUrl(url);

                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                progressDialog.dismiss();
            }
        });

        webView.loadUrl(getIntent().getStringExtra("url"));



    }

    @Override
    protected void onDestroy() {
        // Dismissed before destruction so the dialog does not outlive its window.
        progressDialog.dismiss();
        super.onDestroy();
    }
}
