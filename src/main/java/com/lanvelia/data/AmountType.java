package com.lanvelia.data;

/**
 * Mutable data holder. Amounts are doubles, so sums can pick up binary rounding: 0.1 + 0.2 gives
 * 0.30000000000000004.
 */
public class AmountType {

    /**
     * amount : 金额(元)
     * symbol :类型
     * assetType :资产类型
     * coinAmount :金币数
     */
    public double amount;
    public String symbol;
    public String assetType;
    public double coinAmount;
    public int times;
    public int fewFlag;
    public int adTimes;
    public int duration;
    /**
     * Has no getter or setter and is left out of toString.
     */
    public int thresholdFixed;

    public int getAdTimes() {
        return adTimes;
    }

    public double getAmount() {
        return amount;
    }

    public String getAssetType() {
        return assetType;
    }

    public double getCoinAmount() {
        return coinAmount;
    }

    public int getDuration() {
        return duration;
    }

    public int getFewFlag() {
        return fewFlag;
    }

    public String getSymbol() {
        return symbol;
    }

    public int getTimes() {
        return times;
    }

    public void setAdTimes(int adTimes) {
        this.adTimes = adTimes;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setAssetType(String assetType) {
        this.assetType = assetType;
    }

    public void setCoinAmount(double coinAmount) {
        this.coinAmount = coinAmount;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFewFlag(int fewFlag) {
        this.fewFlag = fewFlag;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    /**
     * Omits thresholdFixed.
     */
    @Override
    public String toString() {
        return "AmountType{" +
                "amount=" + amount +
                ", symbol='" + symbol + '\'' +
                ", assetType='" + assetType + '\'' +
                ", coinAmount=" + coinAmount +
                ", times=" + times +
                ", fewFlag=" + fewFlag +
                ", adTimes=" + adTimes +
                ", duration=" + duration +
                '}';
    }
}
