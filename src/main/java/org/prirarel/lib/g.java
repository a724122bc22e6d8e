package org.prirarel.lib;

final class g implements Runnable {
  private final WalletEntry entry;

  g(WalletEntry entry) {
    this.entry = entry;
  }

  public void run() {
    entry.closeMe();
  }
}
