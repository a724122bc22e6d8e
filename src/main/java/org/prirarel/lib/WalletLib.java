/*
 * Singleton link between a game activity and the wallet screens; init must run first and stores
 * the activity, the server URL and the IGame callbacks. bindUser and showWallet start WalletEntry
 * for a result, passing a func and a rising command number. Login, register, balance, coin and
 * purchase calls all go through post, which sends a form on a new thread and hands the parsed JSON
 * answer back on the UI thread. Each callback then reports err to the game. A successful login or
 * register keeps the answer as currUser, whose session goes with later calls and whose balance
 * each successful call updates.
 */
package org.prirarel.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.annotation.Keep;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.function.Consumer;

/** What a game calls: it opens the wallet's screens and tells the game of results through IGame. */
@Keep
public class WalletLib {
  /**
   * Created once, so the state below outlives any single game activity; init resets only the user.
   */
  private static final WalletLib instance = new WalletLib();

  /**
   * Null when no wallet screen is tracked, and every use below checks for null first.
   */
  WalletEntry currEntry;
  private Activity gameActivity;
  private String serverUrl;
  private IGame game;
  private JSONObject currUser;
  private boolean binding; // opened by bindUser(): closes once a user is logged in
  private int index; // the last command number handed to WalletEntry

  public static WalletLib getInstance() {
    return instance;
  }

  public void init(Activity gameActivity, String serverUrl, IGame game) {
    this.gameActivity = gameActivity;
    this.serverUrl = serverUrl;
    this.game = game;
    // A re-init starts logged out, so session() sends an empty session until the next bind.
    currUser = null;
  }

  public void bindUser() {
    open("login");
  }

  public void showWallet() {
    open("index");
  }

  private void open(String func) {
    // Any func other than login clears binding, so a later successful bind refreshes the index
    // instead of closing the screen.
    binding = func.equals("login");
    Intent intent = new Intent(gameActivity, WalletEntry.class).putExtra("func", func);
    // The pre-increment makes the first command "1" and the second "2"; both funcs use request
    // code 1.
    gameActivity.startActivityForResult(intent.putExtra("index", "" + ++index), 1);
  }

  public Activity getGameActivity() {
    return gameActivity;
  }

  public JSONObject getCurrUser() {
    return currUser;
  }

  public String getWalletUrl() {
    return serverUrl + "/wallet";
  }

  void userLogin(String acc, String pwd) {
    bind("/login", acc, pwd);
  }

  void userRegister(String acc, String pwd) {
    bind("/register", acc, pwd);
  }

  private void bind(String path, String acc, String pwd) {
    post(path, answer -> {
      int err = answer.getIntValue("err");
      // On success, the whole answer, with session, address and balance, becomes currUser before
      // the game hears of it.
      if (err == 0)
        currUser = answer;
      // The game is told even on failure, when userId is absent and so null, as in "onBindUser
      // 12005 null".
      game.onBindUser(err, answer.getString("userId"));
      // A failure shows the server's msg; a success closes a screen opened by bindUser, or else
      // switches the open screen to its index.
      if (err != 0)
        showMsg(answer.getString("msg"), "error");
      else if (currEntry != null && binding)
        currEntry.uiThreadCloseMe();
      else if (currEntry != null)
        currEntry.uiThreadIndex();
    }, "account", acc, "pwd", pwd);
  }

  public void getBalance() {
    // On failure the answer has no address or balance, so the game gets null and 0.0.
    post("/balance", answer -> game.onBalance(balance(answer), answer.getString("address"),
        answer.getDoubleValue("balance")), "session", session());
  }

  public void getCoin(double value) {
    // The value is sent as Java's double text, so 5 is posted as "5.0".
    post("/coin", answer -> game.onGetCoin(balance(answer)), "session", session(), "value", "" + value);
  }

  public void purchase(String exchangeCode, double value) {
    post("/purchase", answer -> game.onPurchase(balance(answer), answer.getString("address"), exchangeCode, value),
        "session", session(), "exchangeCode", exchangeCode, "value", "" + value);
  }

  private String session() {
    // With no user, calls are still posted with an empty session, and the server's err reaches the
    // game.
    return currUser == null ? "" : currUser.getString("session");
  }

  /** Takes a successful answer's balance into the user and the open wallet; returns its err. */
  private int balance(JSONObject answer) {
    int err = answer.getIntValue("err");
    double balance = answer.getDoubleValue("balance");
    if (err == 0) {
      // currUser is used without a null check, so a success is expected only after a bind has set
      // it.
      currUser.put("balance", balance);
      if (currEntry != null)
        currEntry.refreshBalance(balance);
    }
    return err;
  }

  /** Posts name, value pairs off the UI thread; done gets the answer on the UI thread. */
  private void post(String path, Consumer<JSONObject> done, String... form) {
    new Thread(() -> {
      JSONObject answer;
      try {
        String body = "";
        // Each pair becomes "&name=value" with only the value URL-encoded; for example session
        // "ab" and value "5.0" give "&session=ab&value=5.0". form must hold an even number of
        // strings.
        for (int k = 0; k < form.length; k += 2)
          body += "&" + form[k] + "=" + URLEncoder.encode(form[k + 1], "UTF-8");
        URLConnection http = new URL(serverUrl + path).openConnection();
        http.setDoOutput(true);
        // substring(1) drops the leading '&'; an empty form would make it throw, and that would
        // end in the err -1 answer below.
        http.getOutputStream().write(body.substring(1).getBytes("UTF-8"));
        // The delimiter \A makes next() return the whole response body as one token.
        answer = JSON.parseObject(new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next());
      } catch (Exception e) {
        // Any network or parse failure becomes a local answer with err -1 and the exception text,
        // so the callback still runs.
        answer = new JSONObject().fluentPut("err", -1).fluentPut("msg", e.toString());
      }
      // The answer is copied into an effectively final variable so the UI-thread lambda can
      // capture it.
      JSONObject result = answer;
      gameActivity.runOnUiThread(() -> done.accept(result));
    }).start();
  }

  void showMsg(String msg, String type) {
    gameActivity.runOnUiThread(() -> {
      // The open screen's stopNetting runs before the dialog appears.
      if (currEntry != null)
        currEntry.stopNetting();
      // The dialog sits over the wallet screen when one is open, and over the game otherwise.
      new AlertDialog.Builder(currEntry != null ? currEntry : gameActivity).setTitle(type).setMessage(msg).show();
    });
  }

  void showToast(String msg) {
    // Unlike showMsg, this is not posted to the UI thread and runs on the caller's thread.
    Toast.makeText(gameActivity, msg, Toast.LENGTH_SHORT).show();
  }
}
