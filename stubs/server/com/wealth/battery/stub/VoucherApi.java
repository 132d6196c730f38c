package com.wealth.battery.stub;

/** The welfare vouchers: periods, vouchers per user, the draw. */
final class VoucherApi {
    static void register(StubServer s) {
    }
}
