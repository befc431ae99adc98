/*
 * Shows a web page, given by a URL passed in the intent, in a WebView under a toolbar whose title
 * follows the page title. intentFor puts the URL under the "url" key that onCreate reads. The
 * WebView clients keep link navigation inside this view and drive the progress bar, and onDestroy
 * tears the WebView down.
 */
package com.raltalia.bms.ui.components;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.raltalia.bms.R;

public class WebsiteActivity extends AppCompatActivity {

  private WebView mWebView;
  private WebSettings mWebSettings;

  public static Intent intentFor(Context context, String url) {
    Intent intent = new Intent(context, WebsiteActivity.class);
    intent.putExtra("url", url);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.webview);

    initToolbar();

    mWebView = findViewById(R.id.webView);
    final ProgressBar progressBar = findViewById(R.id.webProgress);
    mWebSettings = mWebView.getSettings();
    // Pages are fetched from the network on every load, not from the cache.
    mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

    mWebSettings.setUseWideViewPort(true);

    //设置布局方式
    mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    mWebSettings.setLoadWithOverviewMode(true);
    //设置加载的地址
    String url = getIntent().getStringExtra("url");
    mWebView.loadUrl(url);
    mWebView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the link here and returning true keeps navigation inside this WebView instead of
        // handing it to another app.
        view.loadUrl(url);
        return true;
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        // Hidden once any page finishes, and never made visible again for later pages in this
        // view.
        progressBar.setVisibility(View.GONE);
      }
    });
    mWebView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onReceivedTitle(WebView view, String title) {
        getSupportActionBar().setTitle(title);
      }


      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        progressBar.setProgress(newProgress);
      }
    });
  }

  private void initToolbar() {
    Toolbar toolbar = findViewById(R.id.toolbar);
    toolbar.setNavigationIcon(R.mipmap.nav_back);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    toolbar.setNavigationOnClickListener(v -> {
      onBackPressed();
    });
  }

  @Override
  public void onDestroy() {
    if (mWebView != null) {
      // Loading an empty page replaces the current content. The view is removed from its parent
      // before destroy so the layout no longer holds it, and nulling the field makes a repeated
      // call skip this block.
      mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
      mWebView.clearHistory();
      ((ViewGroup) mWebView.getParent()).removeView(mWebView);
      mWebView.destroy();
      mWebView = null;
    }
    super.onDestroy();
  }
}
