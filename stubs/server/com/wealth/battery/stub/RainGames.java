package com.wealth.battery.stub;

/** Game-value rules of the red-envelope rain. */
final class RainGames {
    static void register(StubServer s) {
    }
}
