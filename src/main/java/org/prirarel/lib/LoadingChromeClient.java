/*
 * WebView progress listener that calls the entry's stopNetting only when progress reaches exactly
 * 100; lower values do nothing.
 */
package org.prirarel.lib;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class LoadingChromeClient extends WebChromeClient {
  private final WalletEntry entry;

  LoadingChromeClient(WalletEntry entry) {
    this.entry = entry;
  }

  public void onProgressChanged(WebView view, int newProgress) {
    if (newProgress == 100)
      entry.stopNetting();
  }
}
