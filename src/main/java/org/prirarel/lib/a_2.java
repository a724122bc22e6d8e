package org.prirarel.lib;

final class a_2 {
  static final int img_animation = R.anim.img_animation;
}
