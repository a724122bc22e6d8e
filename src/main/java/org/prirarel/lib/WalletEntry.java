/*
 * Activity hosting the wallet's account screens: a home screen with the current user and balance,
 * login and registration forms, and a WebView showing the wallet page. onCreate registers itself
 * as WalletLib's current entry and picks the first screen from the intent's "func" and "index"
 * extras; closeMe drops that link and returns a result to the game activity. Every screen switch
 * calls stopNetting first, while form submission and the web page start a spinner through
 * showLoading that sets netting and makes onClick ignore most buttons. refreshBalance and the
 * uiThread methods post tasks through runOnUiThread.
 */
package org.prirarel.lib;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Keep;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.util.Properties;

@SuppressWarnings("unused")
@Keep
public class WalletEntry extends AppCompatActivity implements View.OnClickListener {

    private Properties props;

    /**
     * 命令序号,未执行过的命令，必须 >countDone，而且只执行一次。
     * */
    private static int countDone=0;
    /**
     * Shared by requestDrawOverLays and onActivityResult so the settings screen's result triggers
     * a fresh permission check.
     */
    private final static int OVERLAY_PERMISSION_REQ_CODE = 9083;

    //true:暂停了接收交互动作
    public boolean netting = false;
    /**
     * The last view passed to showLoading, whose animation stopNetting clears; it is not reset to
     * null, so each later stopNetting posts another clear for it.
     */
    private View rotatingView=null;
    /**
     * Dismissed and set back to null by closeMe when present.
     */
    private AlertDialog dialog=null;


    /**
     * Null views are ignored; otherwise the clearing goes through runOnUiThread as a
     * ClearAnimTask, so callers off the UI thread may use it.
     */
    private void clearAnimView(final View v){
        if(v!=null)
            runOnUiThread(new ClearAnimTask(this, v));
    }

    /** 关闭钱包程序 */
    final void closeMe(){

        // Undoes the registration made in onCreate so WalletLib's reference no longer points at a
        // finishing activity.
        WalletLib.getInstance().currEntry =null;

        if(dialog!=null) { dialog.dismiss(); dialog=null;}

        // The result intent names the game activity's class; setResult must come before finish for
        // the caller to receive RESULT_OK.
        Intent intent=new Intent();
        intent.setClass(WalletEntry.this, WalletLib.getInstance().getGameActivity().getClass());
        this.setResult(Activity.RESULT_OK, intent);

        // Clears the session cookie syncCookie may have set, along with every other WebView
        // cookie.
        removeAllCookies();
        WalletEntry.this.finish();
    }
    /**
     * Called after each setContentView so the screens show without the support action bar.
     */
    private void hideTopBar(){
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
            actionBar.hide();
    }

    /**
     * Checks the account, then the password, each for 6 to 20 ASCII letters or digits, stopping at
     * the first failure with its own message; "abc12" fails the length check before the character
     * check. Valid input starts the login in WalletLib and an endless spinner that blocks clicks
     * until a screen change calls stopNetting.
     */
    private void onBtnLogin(){
        TextView lgnInputAccount = (TextView)findViewById(c_2.lgnInputAccount);
        TextView lgnInputPwd = (TextView)findViewById(c_2.lgnInputPwd);

        String acc = lgnInputAccount.getText().toString();
        String pwd = lgnInputPwd.getText().toString();

        if(acc.length() < 6 || acc.length() > 20) {
            showMsg(getString(R.string.v_login_err12001));
            return;
        }else if(!acc.matches("^[0-9A-Za-z]*$")){
            showMsg(getString(R.string.v_login_err12002));
            return;
        }else if(pwd.length() < 6 || pwd.length() > 20){
            showMsg(getString(R.string.v_login_err12003));
            return;
        }else if(!pwd.matches("^[0-9A-Za-z]*$")) {
            showMsg(getString(R.string.v_login_err12004));
            return;
        }
        WalletLib.getInstance().userLogin(acc, pwd);
        showLoading(findViewById(c_2.lgn_loading), -1);
    }

    /**
     * Applies the same account and first-password rules as login, with registration messages, then
     * requires the repeated password to match exactly; since it must equal pwd1, pwd2 needs no
     * checks of its own.
     */
    private void onBtnReg(){
        TextView regInputAccount = (TextView)findViewById(c_2.regInputAccount);
        TextView regInputPwd = (TextView)findViewById(c_2.regInputPwd);
        TextView regInputPwd2 = (TextView)findViewById(c_2.regInputPwd2);

        String acc = regInputAccount.getText().toString();
        String pwd1 = regInputPwd.getText().toString();
        String pwd2 = regInputPwd2.getText().toString();

        if(acc.length() < 6 || acc.length() > 20) {
            showMsg(getString(R.string.v_reg_err11001));
            return;
        }else if(!acc.matches("^[0-9A-Za-z]*$")){
            showMsg(getString(R.string.v_reg_err11002));
            return;
        }else if(pwd1.length() < 6 || pwd1.length() > 20){
            showMsg(getString(R.string.v_reg_err11003));
            return;
        }else if(!pwd1.matches("^[0-9A-Za-z]*$")) {
            showMsg(getString(R.string.v_reg_err11004));
            return;
        }

        if(pwd1.equals(pwd2)) {
            WalletLib.getInstance().userRegister(acc, pwd1);
            showLoading(findViewById(c_2.reg_loading), -1);
        }else {
            showMsg(getString(R.string.v_reg_err11011));
        }
    }

    /**
     * Remove all cookies of the web view
     */
    private void removeAllCookies(){
        // Any exception is printed and swallowed so closeMe still finishes.
        try {
            CookieManager cm = CookieManager.getInstance();
            cm.removeAllCookie();
        } catch (Exception e) {
            System.out.println("Some Error occurred, on removeAllCookie()");
        }
    }

    /**
     * Rebuilds the home screen from WalletLib's current user: with none, placeholder strings;
     * otherwise the account name and the balance with an " Ela" suffix, so a balance of 12.5 shows
     * "12.5 Ela".
     */
    final void showIndex(){
        stopNetting();
        setContentView(R.layout.user_view);
        hideTopBar();

        ((ImageView) findViewById(c_2.btnIndexBack)).setOnClickListener(this);
        ((Button) findViewById(c_2.btnIdxToLogin)).setOnClickListener(this);
        ((Button) findViewById(c_2.btnIdxToWlt)).setOnClickListener(this);

        TextView tvIdxAccount = (TextView)findViewById(c_2.tvIdxAccount);
        TextView tvIdxAmount = (TextView)findViewById(c_2.tvIdxAmount);

        // 获取当前登录用户
        JSONObject user = WalletLib.getInstance().getCurrUser();


        if(user == null) {
            tvIdxAccount.setText(R.string.v_index_noUser);
            tvIdxAmount.setText(R.string.v_index_noAmount);
        }else{
            String acc = user.getString("account");
            tvIdxAccount.setText(acc);
            String amount = String.valueOf(user.getDoubleValue("balance"));
            tvIdxAmount.setText(amount + " Ela");
        }
    }

    /**
     * Shows v, spins it and sets netting so onClick drops button presses; stopNetting runs first
     * so any earlier spinner is cleared.
     */
    private void showLoading(final View v, final float duration){
        if (v==null) return;
        stopNetting();
        v.setVisibility(View.VISIBLE);

        // duration is divided by getDuration, so it is in the same milliseconds; a positive value
        // gives round(duration / animation length) + 1 repeats, e.g. 4 with a 1000 ms animation
        // gives round(0.004) + 1 = 1 repeat, two turns, while zero or negative repeats forever.
        final Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.img_animation);

        // 如果有值，按持续的动画时长显示
        // 如果没值，无限循环
        rotateAnimation.setRepeatCount(duration>0?(Math.round(duration/rotateAnimation.getDuration())+1):-1);

        //匀速旋转
        rotateAnimation.setInterpolator(new LinearInterpolator());

        //启动动画
        v.startAnimation(rotateAnimation);
        rotatingView = v;

        // Cleared by stopNetting, which each screen-switching method calls first.
        netting = true;
    }

    /**
     * The login layout replaces the whole view, and any spinner left on its loading view is
     * cleared.
     */
    private void showLogin(){
        stopNetting();
        setContentView(R.layout.user_login);
        hideTopBar();

        ((ImageView) findViewById(c_2.btnLgnBack)).setOnClickListener(this);

        ((Button) findViewById(c_2.btnLogin)).setOnClickListener(this);
        ((Button) findViewById(c_2.btnLgnToReg)).setOnClickListener(this);

        //将动画元素清除
        clearAnimView(findViewById(c_2.lgn_loading));

    }

    /**
     * Routes form errors through WalletLib.showMsg with type "note".
     */
    private void showMsg(final String msg){
        WalletLib.getInstance().showMsg(msg, "note");
    }

    private void showRegister(){
        stopNetting();
        setContentView(R.layout.user_reg);
        hideTopBar();

        ((ImageView) findViewById(c_2.btnRegBack)).setOnClickListener(this);
        ((Button) findViewById(c_2.btnReg)).setOnClickListener(this);

        //将动画元素清除
        clearAnimView(findViewById(c_2.reg_loading));
    }


    /** 显示Web界面 */
    private void showWebView(){
        // Loads the wallet page with JavaScript and DOM storage on, a fixed user agent, file
        // access off and a JSInterface exposed as "NativeLib"; the spinner runs for a short fixed
        // count.
        stopNetting();
        setContentView(R.layout.activity_web);
        hideTopBar();

        ((ImageView) findViewById(c_2.btnWebBack)).setOnClickListener(this);

        WebView webView;
        webView = (WebView) findViewById(c_2.webview3); //id for web view
        showLoading(findViewById(c_2.web_loading), 4);

        String url = WalletLib.getInstance().getWalletUrl();

        //----------------------cookie 需要登录的内容，使用此Session------------
        JSONObject acct = WalletLib.getInstance().getCurrUser();
        String session = null;
        // The session cookie is set only for a logged-in user whose session is longer than ten
        // characters; otherwise the page loads without it.
        if(acct!=null){
            session = acct.getString("session");
            if(session!=null && session.length()>10)
                syncCookie(url, session);
        }

        // setSafeBrowsingEnabled exists only from API 26, hence the version guard.
        if (Build.VERSION.SDK_INT >=
                Build.VERSION_CODES.O) {
            /*禁用安全浏览*/
            webView.getSettings().setSafeBrowsingEnabled(false);
            boolean ss = webView.getSettings().getSafeBrowsingEnabled();
        }

        //设置可以调用JS
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString("sdk/viewchain 1.0.1");
        // Enable Local Storage
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);

        //显示缩放控件
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setAllowFileAccess(false);

        webView.setWebChromeClient(new LoadingChromeClient(this));

        webView.loadUrl(url);

        //java方法导出给JS调用
        webView.addJavascriptInterface(new JSInterface(this), "NativeLib");
    }

    /**
     * Stores wallet_session=<session> for url and reads the cookie header back; before Lollipop a
     * CookieSyncManager must be created and synced for the WebView to see it. Returns true when
     * any cookie exists for url, not only this one.
     */
    private boolean syncCookie(String url, String session) {
        CookieManager cookieManager = CookieManager.getInstance();
        CookieSyncManager cookieSyncMngr = null;
        boolean retVal = false;
        cookieManager.setCookie(url, "wallet_session="+session);
        String strCookie = cookieManager.getCookie(url);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cookieSyncMngr = CookieSyncManager.createInstance(this);
            cookieSyncMngr.sync();
        }

        retVal = !TextUtils.isEmpty(strCookie);
        return retVal;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the overlay settings screen, checks the permission again, which reopens
        // settings if it is still denied.
        if(requestCode == OVERLAY_PERMISSION_REQ_CODE){
            requestDrawOverLays();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Handled before the netting check so the user can leave the web page while its spinner
        // runs.
        if(viewId == c_2.btnWebBack){ //返回用户界面

            showIndex();
            return;
        }

        // While a spinner is active every other button press is logged and ignored.
        if(netting) {
            System.out.println("onClick, but netting. id=" + viewId);
            return;
        }

        if(viewId == c_2.btnIndexBack){ //退出返回游戏
            closeMe();
            return;
        }
        if(viewId == c_2.btnIdxToWlt){ //打开钱包
            showWebView();
            return;
        }
        if(viewId == c_2.btnIdxToLogin){ //去登陆
            showLogin();
            return;
        }

        if(viewId == c_2.btnLgnBack){ //返回用户界面
            showIndex();
            return;
        }
        if(viewId == c_2.btnLogin){ //登录
            onBtnLogin();
            return;
        }
        if(viewId == c_2.btnLgnToReg){ //去注册
            showRegister();
            return;
        }

        if(viewId == c_2.btnRegBack){ //返回登录界面
            showLogin();
            return;
        }
        if(viewId == c_2.btnReg){ //注册
            onBtnReg();
            return;
        }
        // Unmatched ids are only logged.
        System.out.println("unknown component id="+viewId);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before the extras are read, so the closeMe paths below clear it again.
        WalletLib.getInstance().currEntry =this;

        //带参数
        Bundle  bundle = getIntent().getExtras();
        if(bundle!=null){
            String func=bundle.getString("func"); //要显示的界面
            // countDone is static and holds the highest command index already shown, so each index
            // runs once per process: with countDone 3, index 3 closes at once, while index 4 with
            // func "login" shows login and sets countDone to 4. The "index" extra must parse as an
            // int or parseInt throws, and an unknown func closes without advancing countDone.
            int n = Integer.parseInt(bundle.getString("index"));
            if (n<=countDone){ //旧的窗口，不再执行
                closeMe();
                return;
            }

            if ("login".equals(func)){
                countDone = n;
                showLogin();
            }else if ("index".equals(func)){
                countDone = n;
                showIndex();
            }
            else{
                closeMe();
                WalletLib.getInstance().showToast("unknown func="+func);
            }
        }else{
            closeMe();
            WalletLib.getInstance().showToast("no bundle");
        }
    }

    /**
     * Hands the amount to a RefreshBalanceTask on the UI thread, where view updates must run.
     */
    void refreshBalance(double amount) {
        runOnUiThread(new RefreshBalanceTask(this, amount));
    }


    /**
     * Returns true if the app may draw overlays; otherwise shows a note, opens the system overlay
     * settings for this package and returns false, with onActivityResult checking again on return.
     */
    @TargetApi(Build.VERSION_CODES.O)
    protected boolean requestDrawOverLays() {
        if (!Settings.canDrawOverlays(this)) {
            showMsg("使用本应用需要您开启悬浮窗权限，请前往设置。");
            Intent settingsIntent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + getPackageName()));
            startActivityForResult(settingsIntent, OVERLAY_PERMISSION_REQ_CODE);
            return false;
        } else {
            return true;
        }
    }


    /**
     * Clears the spinner's animation and lets onClick handle buttons again.
     */
    public void stopNetting(){
        clearAnimView(rotatingView);
        netting = false;
    }

    /**
     * Posts a CloseTask through runOnUiThread so closing can be requested from any thread.
     */
    void uiThreadCloseMe() {
        runOnUiThread(new CloseTask(this));
    }

    /**
     * Posts a ShowIndexTask through runOnUiThread so the home screen can be requested from any
     * thread.
     */
    void uiThreadIndex() {
        runOnUiThread(new ShowIndexTask(this));
    }
}
