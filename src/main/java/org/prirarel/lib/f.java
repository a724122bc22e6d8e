package org.prirarel.lib;

import android.view.View;

final class f implements Runnable {
  private final View view;

  f(WalletEntry entry, View view) {
    this.view = view;
  }

  public void run() {
    view.clearAnimation();
    view.setVisibility(View.GONE);
  }
}
