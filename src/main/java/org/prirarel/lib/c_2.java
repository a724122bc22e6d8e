/*
 * Static copies of the wallet screens' view ids from R.id, grouped screen by screen: index, login,
 * register and web page. Each field holds the value of its R.id namesake of the same name, so code
 * can use either.
 */
package org.prirarel.lib;

final class c_2 {
  static final int btnIndexBack = R.id.btnIndexBack, btnIdxToLogin = R.id.btnIdxToLogin, btnIdxToWlt = R.id.btnIdxToWlt,
      tvIdxAccount = R.id.tvIdxAccount, tvIdxAmount = R.id.tvIdxAmount,
      btnLgnBack = R.id.btnLgnBack, btnLogin = R.id.btnLogin, btnLgnToReg = R.id.btnLgnToReg,
      lgnInputAccount = R.id.lgnInputAccount, lgnInputPwd = R.id.lgnInputPwd, lgn_loading = R.id.lgn_loading,
      btnRegBack = R.id.btnRegBack, btnReg = R.id.btnReg, regInputAccount = R.id.regInputAccount,
      regInputPwd = R.id.regInputPwd, regInputPwd2 = R.id.regInputPwd2, reg_loading = R.id.reg_loading,
      btnWebBack = R.id.btnWebBack, webview3 = R.id.webview3, web_loading = R.id.web_loading;
}
