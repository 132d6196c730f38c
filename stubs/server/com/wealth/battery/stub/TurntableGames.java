package com.wealth.battery.stub;

/** Game-value rules of the turntable. */
final class TurntableGames {
    static void register(StubServer s) {
    }
}
