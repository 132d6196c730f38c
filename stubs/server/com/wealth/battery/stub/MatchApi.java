package com.wealth.battery.stub;

/** The walking challenge: match periods, entries, steps and awards. */
final class MatchApi {
    static void register(StubServer s) {
    }
}
