package com.wealth.battery.stub;

/** Game-value rules of the idiom quiz, with its questions. */
final class IdiomGames {
    static void register(StubServer s) {
    }
}
