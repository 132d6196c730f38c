package com.wealth.battery.stub;

/** Withdrawals: amount types, withdraw requests checked against the balance, small withdrawals. */
final class WithdrawApi {
    static void register(StubServer s) {
    }
}
