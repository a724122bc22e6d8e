/*
 * Runnable that stops the view's animation and then removes it from layout with GONE.
 */
package org.prirarel.lib;

import android.view.View;

final class ClearAnimTask implements Runnable {
  private final View view;

  ClearAnimTask(WalletEntry entry, View view) {
    this.view = view;
  }

  public void run() {
    view.clearAnimation();
    view.setVisibility(View.GONE);
  }
}
