package org.prirarel.lib;

final class i implements Runnable {
  private final WalletEntry entry;

  i(WalletEntry entry) {
    this.entry = entry;
  }

  public void run() {
    entry.showIndex();
  }
}
