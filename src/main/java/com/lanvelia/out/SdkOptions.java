/*
 * The Builder fills one SdkOptions by writing its private fields directly. build returns that same
 * instance, so a setter called after build changes options already handed out, and two builds
 * return one object. A field never set keeps the Java default: null, 0 or false.
 */
package com.lanvelia.out;

/**
 * Keys, channel and version the host app gives to MoneySdk.init.
 */
public class SdkOptions {
  private String appKey;
  private String appId;
  private String appKeyInMoneyDebugEnv;
  private String ttKey;
  private String gdtKey;
  private String bearKey;
  private String kuaishouKey;
  private String baiDuKey;
  private String channel;
  private String acVersion;
  private String appVerName;
  private int appVer;
  private boolean inDebugMode;
  private boolean moneyReleaseEnv;
  private boolean showHeader;
  private boolean showAdInBalance;
  private boolean defaultHeader;
  private String defaultConfig;
  private Class<?> splashFrontActivityClass;

  public String getAppKey() {
    return appKey;
  }

  /**
   * When this is null, MoneySdk.init keeps the GlobalConfig.appId it had.
   */
  public String getAppId() {
    return appId;
  }

  /**
   * MoneySdk.getChannel returns "" when this is null.
   */
  public String getChannel() {
    return channel;
  }

  /**
   * When this is null, MoneySdk.init keeps the GlobalConfig.acVersion it had.
   */
  public String getAcVersion() {
    return acVersion;
  }

  public int getAppVer() {
    return appVer;
  }

  public String getAppVerName() {
    return appVerName;
  }

  public String getKuaishouKey() {
    return kuaishouKey;
  }

  public Class<?> getSplashFrontActivityClass() {
    return splashFrontActivityClass;
  }

  /**
   * MoneySdk.init copies this into GlobalConfig.debugMode, which makes LogUtil also save each line
   * to LogStore.
   */
  public boolean isInDebugMode() {
    return inDebugMode;
  }

  public static class Builder {
    /**
     * Created together with the Builder. Each setter writes into it and returns the Builder, so
     * calls chain.
     */
    private final SdkOptions o = new SdkOptions();

    public Builder setAppKey(String v) { o.appKey = v; return this; }
    public Builder setAppId(String v) { o.appId = v; return this; }
    public Builder setAppKeyInMoneyDebugEnv(String v) { o.appKeyInMoneyDebugEnv = v; return this; }
    public Builder setTtKey(String v) { o.ttKey = v; return this; }
    public Builder setGdtKey(String v) { o.gdtKey = v; return this; }
    public Builder setBearKey(String v) { o.bearKey = v; return this; }
    public Builder setKuaishouKey(String v) { o.kuaishouKey = v; return this; }
    public Builder setBaiDuKey(String v) { o.baiDuKey = v; return this; }
    public Builder setChannel(String v) { o.channel = v; return this; }
    public Builder setAcVersion(String v) { o.acVersion = v; return this; }
    public Builder setAppVerName(String v) { o.appVerName = v; return this; }
    public Builder setAppVer(int v) { o.appVer = v; return this; }
    public Builder setInDebugMode(boolean v) { o.inDebugMode = v; return this; }
    public Builder setMoneyReleaseEnv(boolean v) { o.moneyReleaseEnv = v; return this; }
    public Builder setShowHeader(boolean v) { o.showHeader = v; return this; }
    public Builder setShowAdInBalance(boolean v) { o.showAdInBalance = v; return this; }
    public Builder setDefaultHeader(boolean v) { o.defaultHeader = v; return this; }
    public Builder setDefaultConfig(String v) { o.defaultConfig = v; return this; }
    public Builder setSplashFrontActivityClass(Class<?> v) { o.splashFrontActivityClass = v; return this; }

    /**
     * Returns the Builder's own instance, not a copy.
     */
    public SdkOptions build() {
      return o;
    }
  }
}
