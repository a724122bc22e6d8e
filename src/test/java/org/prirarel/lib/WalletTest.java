/*
 * Robolectric tests that drive WalletLib and WalletEntry against a WalletServer running in the
 * same process. Each setup starts ExampleGame, which asks for the index screen, and builds that
 * WalletEntry from the intent the game started; later screens are built the same way after
 * lib.bindUser. Game callbacks arrive asynchronously, so heard() idles the main looper until
 * ExampleGame records one. WalletLib is one shared instance, and the re-init in each setup clears
 * any user left logged in by an earlier test.
 */
package org.prirarel.lib;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.prirarel.lib.R.id.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.prirarel.example.ExampleGame;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.WalletServer;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
  /**
   * Created once and shared by all tests, so its in-memory accounts persist; each test registers
   * an account name of its own.
   */
  private static WalletServer server;
  private final WalletLib lib = WalletLib.getInstance();
  private ExampleGame game;
  private WalletEntry home;

  @Before
  public void startGame() throws Exception {
    // Port 0 lets the system pick a free port, which is read back below to build the server URL.
    if (server == null)
      server = new WalletServer(0);
    Intent start = new Intent().putExtra("server", "http://127.0.0.1:" + server.http.getAddress().getPort());
    game = Robolectric.buildActivity(ExampleGame.class, start).setup().get();
    home = open();
  }

  private WalletEntry open() {
    // getNextStartedActivity takes the latest intent the game started, as sent by showWallet or
    // bindUser.
    return Robolectric.buildActivity(WalletEntry.class, shadowOf(game).getNextStartedActivity()).setup().get();
  }

  private String heard() {
    // Answers are delivered on the main looper, so it is idled until a callback sets heard or five
    // seconds pass; on timeout null is returned.
    for (long end = System.nanoTime() + 5_000_000_000L; game.heard == null && System.nanoTime() < end; )
      shadowOf(getMainLooper()).idle();
    String heard = game.heard;
    // Clearing heard lets the next call wait for a fresh callback instead of reading this one
    // again.
    game.heard = null;
    return heard;
  }

  private String register(String account) {
    // The call is package-visible and reachable because the test shares the package; once it
    // succeeds, currUser holds the new session.
    lib.userRegister(account, "secret1");
    return heard();
  }

  private static String text(Activity screen, int id) {
    return ((TextView) screen.findViewById(id)).getText().toString();
  }

  /** Types each text into the field before it, then clicks the button. */
  private static void enter(Activity screen, int button, Object... fieldsAndTexts) {
    // Ids in the varargs arrive boxed as Integer, and each is followed by the text to type.
    for (int k = 0; k < fieldsAndTexts.length; k += 2)
      ((TextView) screen.findViewById((Integer) fieldsAndTexts[k])).setText((String) fieldsAndTexts[k + 1]);
    screen.findViewById(button).performClick();
  }

  private static String shownMsg() {
    return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
  }

  @Test
  public void homeWithoutUserReturnsToGame() {
    // With no user logged in, the account line shows the v_index_noUser string.
    assertEquals(home.getString(R.string.v_index_noUser), text(home, tvIdxAccount));
    enter(home, btnIndexBack);
    // The back button ends the screen with RESULT_OK.
    assertEquals(Activity.RESULT_OK, shadowOf(home).getResultCode());
    assertTrue(home.isFinishing());
  }

  @Test
  public void loginChecksInputAndPasswordThenClosesAfterBindUser() {
    // The registered user's bind text is kept so the successful login below can be compared with
    // it.
    String bound = register("player1");
    lib.bindUser();
    WalletEntry login = open();
    // The first click is expected to show the local v_login_err12001 string, while later clicks
    // are expected to show the server's texts.
    enter(login, btnLogin, lgnInputAccount, "play", lgnInputPwd, "secret2");
    assertEquals(login.getString(R.string.v_login_err12001), shownMsg());
    // Fields keep their text between clicks, so only the changed field is given; here the password
    // is still "secret2".
    enter(login, btnLogin, lgnInputAccount, "player1");
    // A wrong password yields err 12005 with no userId, and the server's msg appears as a dialog.
    assertEquals("onBindUser 12005 null", heard());
    assertEquals("wrong account or password", shownMsg());
    enter(login, btnLogin, lgnInputPwd, "secret1");
    // A successful login reports the same userId as the earlier register, so both texts match;
    // since bindUser opened the screen, it then finishes.
    assertEquals(bound, heard());
    assertTrue(login.isFinishing());
  }

  @Test
  public void registerChecksPasswordsThenShowsHome() {
    // All three clicks go to home, so the screens switch within that one activity.
    enter(home, btnIdxToLogin);
    enter(home, btnLgnToReg);
    enter(home, btnReg, regInputAccount, "player3", regInputPwd, "secret1", regInputPwd2, "secret2");
    assertEquals(home.getString(R.string.v_reg_err11011), shownMsg());
    // Only the second password changes, so both now read "secret1".
    enter(home, btnReg, regInputPwd2, "secret1");
    // heard() is used only to wait for the register callback before the fields are read.
    heard();
    assertEquals("player3 0.0 Ela", text(home, tvIdxAccount) + " " + text(home, tvIdxAmount));
  }

  @Test
  public void webWalletLoadsUserSession() {
    register("player4");
    String session = lib.getCurrUser().getString("session");
    enter(home, btnIdxToWlt);
    WebView web = home.findViewById(webview3);
    // The chrome client is called by hand with 100 to stand for a finished page load, which hides
    // the loading view.
    shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
    assertEquals(View.GONE, home.findViewById(web_loading).getVisibility());
    assertEquals(lib.getWalletUrl(), shadowOf(web).getLastLoadedUrl());
    // The session is expected as a cookie named wallet_session on the wallet URL.
    assertEquals("wallet_session=" + session, CookieManager.getInstance().getCookie(lib.getWalletUrl()));
    JSInterface nativeLib = (JSInterface) shadowOf(web).getJavascriptInterface("NativeLib");
    // The device info text is expected to include this library's package name.
    assertTrue(nativeLib.getDeviceInfo().contains("package=org.prirarel.lib"));
    nativeLib.openBrowser(lib.getWalletUrl());
    assertEquals(lib.getWalletUrl(), shadowOf(home).getNextStartedActivity().getDataString());
    nativeLib.showToast("hello");
    assertEquals("hello", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void doneCommandClosesAndOverlayResultAsksForSetting() {
    // A second entry built from home's intent, with its command number already used, finishes
    // during create.
    assertTrue(Robolectric.buildActivity(WalletEntry.class, home.getIntent()).create().get().isFinishing());
    // Request code 9083 with a cancel result is expected to open the overlay permission settings
    // screen.
    home.onActivityResult(9083, Activity.RESULT_CANCELED, null);
    assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(home).getNextStartedActivity().getAction());
  }

  @Test
  public void gameCallsKeepBalance() {
    // No user is logged in yet, so the answer is err 13001 with a null address and balance 0.0.
    lib.getBalance();
    assertEquals("onBalance 13001 null 0.0", heard());
    register("player5");
    String address = lib.getCurrUser().getString("address");
    // Balance trace: 0.0 plus 5 gives 5.0, the purchase of 3 leaves 2.0, and the purchase of 10 is
    // refused as more than 2.0.
    lib.getCoin(5);
    assertEquals("onGetCoin 0", heard());
    lib.purchase("gem", 3);
    assertEquals("onPurchase 0 " + address + " gem 3.0", heard());
    lib.purchase("sword", 10);
    assertEquals("onPurchase 13002 null sword 10.0", heard());
    lib.getBalance();
    // The failed purchase left the balance at 2.0, and the index view shows the same figure
    // through refreshBalance.
    assertEquals("onBalance 0 " + address + " 2.0", heard());
    assertEquals("2.0 Ela", text(home, tvIdxAmount));
    // Port 1 on loopback gives a connection failure here, so post builds the local err -1 answer.
    lib.init(game, "http://127.0.0.1:1", game);
    lib.getCoin(1);
    assertEquals("onGetCoin -1", heard());
  }
}
