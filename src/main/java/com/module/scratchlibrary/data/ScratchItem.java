package com.module.scratchlibrary.data;

/**
 * One cell of a scratch card: its picture, whether it belongs to the matching set, and whether it
 * is the coin.
 */
public class ScratchItem {
    private boolean matched;
    private int resId;
    private boolean coin;
    private int cardIndex;

    public boolean isMatched() {
        return matched;
    }

    public void setMatched(boolean matched) {
        this.matched = matched;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public boolean isCoin() {
        return coin;
    }

    public void setCoin(boolean coin) {
        this.coin = coin;
    }

    public void setCardIndex(int cardIndex) {
        this.cardIndex = cardIndex;
    }
}
