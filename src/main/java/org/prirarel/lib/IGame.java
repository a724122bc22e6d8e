/*
 * Callbacks a game implements to receive binding, coin, balance and purchase results, each led by
 * an error code.
 */
package org.prirarel.lib;

import android.support.annotation.Keep;

@SuppressWarnings("unused")
@Keep
public interface IGame {
    void onBindUser(int err, String userId);

    void onGetCoin(int err);

    void onBalance(int err, String address, double value);

    void onPurchase(int err, String address, String exchangeCode, double value);
}
