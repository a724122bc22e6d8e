package org.prirarel.lib;

final class d {
  static final int user_view = R.layout.user_view, user_login = R.layout.user_login, user_reg = R.layout.user_reg,
      activity_web = R.layout.activity_web;
}
