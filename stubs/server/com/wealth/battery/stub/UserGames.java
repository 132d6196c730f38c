package com.wealth.battery.stub;

/** Game-value rules of the "me" tab: sign-in, invite friends. */
final class UserGames {
    static void register(StubServer s) {
    }
}
