package com.wealth.battery.stub;

/** Game-value rules of the doll machine. */
final class DollGames {
    static void register(StubServer s) {
    }
}
