package com.lanvelia.data;

/**
 * Every field is a String, including amount and fee, so they must be parsed before any arithmetic.
 * Only amount has a getter.
 */
public class RequestWithdraw {

    public String assetType;
    public String paymentTypeCode;
    public String paymentAccount;
    public String paymentName;
    public String amount;
    public String fee;
    public String billStatus;
    public String id;
    public String symbol;
    public String createTime;

    public String getAmount() {
        return amount;
    }

    @Override
    public String toString() {
        return "RequestWithdraw{" +
                "assetType='" + assetType + '\'' +
                ", paymentTypeCode='" + paymentTypeCode + '\'' +
                ", paymentAccount='" + paymentAccount + '\'' +
                ", paymentName='" + paymentName + '\'' +
                ", amount='" + amount + '\'' +
                ", fee='" + fee + '\'' +
                ", billStatus='" + billStatus + '\'' +
                ", id='" + id + '\'' +
                ", symbol='" + symbol + '\'' +
                ", createTime='" + createTime + '\'' +
                '}';
    }
}
