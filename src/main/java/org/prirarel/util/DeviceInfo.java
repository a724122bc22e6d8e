/*
 * Gathers device and app facts into a map of strings: model, brand, Android release, SDK level,
 * the ANDROID_ID setting and the package name.
 */
package org.prirarel.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.HashMap;

public class DeviceInfo {
  public static HashMap<String, String> get(Context context) {
    HashMap<String, String> info = new HashMap<>();
    info.put("model", Build.MODEL);
    info.put("brand", Build.BRAND);
    info.put("release", Build.VERSION.RELEASE);
    // The SDK level is turned into text, so every value in the map is a String.
    info.put("sdk", "" + Build.VERSION.SDK_INT);
    info.put("androidId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    info.put("package", context.getPackageName());
    return info;
  }
}
