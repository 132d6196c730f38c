package com.wealth.battery.stub;

/** Game-value rules of the scratch card. */
final class ScratchGames {
    static void register(StubServer s) {
    }
}
