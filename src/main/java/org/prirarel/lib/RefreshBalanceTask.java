/*
 * Runnable that writes an amount into the entry's tvIdxAmount view with " Ela" appended, so 2.0
 * shows as "2.0 Ela".
 */
package org.prirarel.lib;

import android.widget.TextView;

final class RefreshBalanceTask implements Runnable {
  private final WalletEntry entry;
  private final double amount;

  RefreshBalanceTask(WalletEntry entry, double amount) {
    this.entry = entry;
    this.amount = amount;
  }

  public void run() {
    TextView tvIdxAmount = entry.findViewById(R.id.tvIdxAmount);
    // If that view is not found, the amount is dropped rather than throwing.
    if (tvIdxAmount != null)
      tvIdxAmount.setText(amount + " Ela");
  }
}
