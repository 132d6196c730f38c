package com.wealth.battery.stub;

/** The remaining endpoints: A/B strategy (ZT), steps, activity reports. */
final class MiscApi {
    static void register(StubServer s) {
    }
}
