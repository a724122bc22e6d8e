/*
 * Runnable that switches the given WalletEntry to its index screen when run.
 */
package org.prirarel.lib;

final class ShowIndexTask implements Runnable {
  private final WalletEntry entry;

  ShowIndexTask(WalletEntry entry) {
    this.entry = entry;
  }

  public void run() {
    entry.showIndex();
  }
}
