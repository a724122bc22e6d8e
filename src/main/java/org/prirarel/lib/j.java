package org.prirarel.lib;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class j extends WebChromeClient {
  private final WalletEntry entry;

  j(WalletEntry entry) {
    this.entry = entry;
  }

  public void onProgressChanged(WebView view, int newProgress) {
    if (newProgress == 100)
      entry.stopNetting();
  }
}
