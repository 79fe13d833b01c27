/*
 * Opens an ad's landing page full screen. launch passes the first ad's h5Url as the url extra,
 * with a new-task flag so any context can start it, and onCreate loads that URL in a WebView with
 * JavaScript enabled.
 */
package com.kwad.sdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.kwad.sdk.protocol.model.AdTemplateSsp;

/**
 * Shows an ad's h5 landing page.
 */
public class AwardWebviewPage extends Activity {

  public static void launch(Context context, AdTemplateSsp template) {
    Intent intent = new Intent(context, AwardWebviewPage.class);
    intent.putExtra("url", template.getDefaultAdInfo().adConversionInfo.h5Url);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    WebView webView = new WebView(this);
    webView.getSettings().setJavaScriptEnabled(true);
    // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
    // another app.
    webView.setWebViewClient(new WebViewClient());
    setContentView(webView);
    webView.loadUrl(getIntent().getStringExtra("url"));
  }
}
