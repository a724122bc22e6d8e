package org.prirarel.lib;

final class e {
  static final int v_login_err12001 = R.string.v_login_err12001, v_login_err12002 = R.string.v_login_err12002,
      v_login_err12003 = R.string.v_login_err12003, v_login_err12004 = R.string.v_login_err12004,
      v_reg_err11001 = R.string.v_reg_err11001, v_reg_err11002 = R.string.v_reg_err11002,
      v_reg_err11003 = R.string.v_reg_err11003, v_reg_err11004 = R.string.v_reg_err11004,
      v_reg_err11011 = R.string.v_reg_err11011, v_index_noUser = R.string.v_index_noUser,
      v_index_noAmount = R.string.v_index_noAmount;
}
