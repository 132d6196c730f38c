package com.lanvelia.balance;

/**
 * The channel names are mutable statics, so reassigning one changes what every getter returns.
 */
public final class WithdrawChannel {
    public static final String PAYPAL = "Paypal";

    public static String alipayName = "Zhifubao";

    public static final WithdrawChannel INSTANCE = new WithdrawChannel();
    public static String wechatName = "Wechat";

    public final String getWechatName() {
        return wechatName;
    }

    public final String getAlipayName() {
        return alipayName;
    }
}
