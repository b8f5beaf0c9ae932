/*
 * Uses a WebView built in code as the whole screen and loads into it the privacy link that
 * AppConfig holds when the screen opens.
 */
package com.calsaro.doubleexplosure.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.calsaro.doubleexplosure.util.AppConfig;

/** Shows the privacy policy page (AppConfig.privacyLink). */
public class WebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(AppConfig.privacyLink);
    }
}
