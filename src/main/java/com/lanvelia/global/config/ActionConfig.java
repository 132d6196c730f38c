/*
 * Builds broadcast action strings by prefixing fixed suffixes with the app's package name. Each
 * value is computed once, when the class initializes. GlobalApplication.setApplication must
 * therefore have run before this class is first touched; otherwise getApplication throws during
 * static initialization and the class fails to load.
 */
package com.lanvelia.global.config;

import com.lanvelia.global.GlobalApplication;

public class ActionConfig {

  // 请求权限
  public static final String PAGE_REQUEST_PERMISSIONS =
      GlobalApplication.getApplication().getPackageName() + ".action.PAGE_REQUEST_PERMISSIONS";
  // 退出登录
  public static final String SIGN_OUT = GlobalApplication.getApplication().getPackageName() + ".ACTION.SIGN_OUT";
  // 从后台打开App
  public static final String TO_FRONT = GlobalApplication.getApplication().getPackageName() + ".ACTION.TO_FRONT";

  // 获取余额
  public static final String GET_BALANCE = GlobalApplication.getApplication().getPackageName() + ".ACTION.GET.BALANCE";

  // 登录完成
  public static final String LOGIN_FINISH = GlobalApplication.getApplication().getPackageName() + ".ACTION_LOGIN_FINISH";

  public static final String BOX_REPORTED = GlobalApplication.getApplication().getPackageName() + ".ACTION_BOX_REPORTED";
  public static final String MONEY_BALANCE_SEE_VIDEO = GlobalApplication.getApplication().getPackageName() + ".ACTION_MONEY_BALANCE_SEE_VIDEO";
}
