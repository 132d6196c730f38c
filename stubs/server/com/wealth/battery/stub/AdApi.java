package com.wealth.battery.stub;

/** The ad-placement config service that the Ark SDK stand-in asks for the scenes and their ad units. */
final class AdApi {
    static void register(StubServer s) {
    }
}
