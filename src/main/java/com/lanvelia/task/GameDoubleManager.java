package com.lanvelia.task;

@kotlin.Metadata(d1 = "\0\u001e\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0010\u000b\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\bf\u0018\0 \b2\u00020\u0001:\u0001\bJ\u001c\u0010\u0002\u001a\u00020\u00032\u0006\u0010\u0004\u001a\u00020\u00052\n\b\u0002\u0010\u0006\u001a\u0004\u0018\u00010\u0007H&\u00a8\u0006\t", d2 = {"Lcom/lanvelia/task/GameDoubleManager;", "", "doDouble", "", "playAdSuccess", "", "listenerDouble", "Lcom/lanvelia/task/DoubleCoinTaskHelper$OnDoubleTaskFinishListener;", "Companion", "money_sdk_release"}, mv = {1, 1, 16})
public interface GameDoubleManager {
    public static final GameDoubleManagerCompanion Companion = GameDoubleManagerCompanion.INSTANCE;

    void doDouble(boolean z, DoubleRewardManager.DoubleRewardListener doubleRewardListener);

    /** Registers this implementation as the one DoubleRewardManager uses. */
    default void initGameDouble() {
        GameDoubleManagerCompanion.instance = this;
    }

    public static final class GameDoubleManagerCompanion {
        public static GameDoubleManager instance;
        public static final GameDoubleManagerCompanion INSTANCE = new GameDoubleManagerCompanion();

        public final GameDoubleManager getInstance() {
            return instance;
        }

        public final void setInstance(GameDoubleManager gameDoubleManager) {
            instance = gameDoubleManager;
        }
    }
}
