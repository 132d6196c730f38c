package com.wealth.battery.stub;

/** Game-value rules of the phone tools (charge and the others). */
final class ToolGames {
    static void register(StubServer s) {
    }
}
