/*
 * Exposes one JavaScript-callable method that turns a URL string into an ACTION_VIEW intent and
 * starts it from the Context given at construction.
 */
package com.zalnetor.guopan;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

public class GJavascriptInterface {

    private Context context;

    public GJavascriptInterface(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void openBrowser(String downloadUrl){
        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(downloadUrl));
        context.startActivity(intent);
    }
}
