/*
 * Adds nothing to WebViewClient, so every callback keeps the platform default.
 */
package com.zalnetor.guopan.ui;

import android.webkit.WebViewClient;

public class VersionWebClient extends WebViewClient {
}
