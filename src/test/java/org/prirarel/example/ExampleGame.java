/*
 * Test activity that plays the game. onCreate points WalletLib at the server URL taken from its
 * start intent, registers itself as the callback receiver and opens the wallet index. Each IGame
 * callback overwrites heard with its own name and its arguments, joined by spaces.
 */
package org.prirarel.example;

import android.app.Activity;
import android.os.Bundle;

import org.prirarel.lib.IGame;
import org.prirarel.lib.WalletLib;

/** Opens the wallet at start and keeps the last result it hears. */
public class ExampleGame extends Activity implements IGame {
  /**
   * Only the latest callback is kept; the test reads it and then resets it to null to wait for the
   * next one.
   */
  public String heard;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    WalletLib.getInstance().init(this, getIntent().getStringExtra("server"), this);
    WalletLib.getInstance().showWallet();
  }

  public void onBindUser(int err, String userId) {
    heard = "onBindUser " + err + " " + userId;
  }

  public void onGetCoin(int err) {
    heard = "onGetCoin " + err;
  }

  public void onBalance(int err, String address, double value) {
    heard = "onBalance " + err + " " + address + " " + value;
  }

  public void onPurchase(int err, String address, String exchangeCode, double value) {
    heard = "onPurchase " + err + " " + address + " " + exchangeCode + " " + value;
  }
}
