package com.wealth.battery.stub;

/** Game-value rules of the rewards engine: random coins, the treasure box, the task wall, doubling, the new-user award; the main host's task list and report. */
final class RewardGames {
    static void register(StubServer s) {
    }
}
