/*
 * Exposes device information, opening a URL in another app, and toast display to JavaScript in a
 * WebView, with every call using the Context passed at construction.
 */
package org.prirarel.lib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;

@SuppressWarnings("unused")
@Keep
public class JSInterface {
    Context mContext;

    JSInterface(Context c) {
        mContext = c;
    }

    @JavascriptInterface
    public String getDeviceInfo() {
        HashMap<String,String> pp = org.prirarel.util.DeviceInfo.get(mContext);

        JSONObject e1 =   new JSONObject();
        e1.putAll(pp);

        // The result is the HashMap's toString form, {key=value, ...}, not JSON text.
        return pp.toString();
    }

    @JavascriptInterface
    public void openBrowser(String url) {
        Intent intent= new Intent();
        intent.setData(Uri.parse(url));
        // An implicit VIEW intent lets the system pick an app that handles the URL's scheme.
        intent.setAction("android.intent.action.VIEW");
        mContext.startActivity(intent);
    }


    /** Show a toast from the web page */
    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }
}
