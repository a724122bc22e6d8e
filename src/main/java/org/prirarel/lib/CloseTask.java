/*
 * Runnable that makes the given WalletEntry close itself when run.
 */
package org.prirarel.lib;

final class CloseTask implements Runnable {
  private final WalletEntry entry;

  CloseTask(WalletEntry entry) {
    this.entry = entry;
  }

  public void run() {
    entry.closeMe();
  }
}
