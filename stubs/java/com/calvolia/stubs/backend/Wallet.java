// Stand-in backend: the paths of the wallet: balance, withdrawals, income and spending.
package com.calvolia.stubs.backend;

final class Wallet {
    private Wallet() {
    }

    static void register(final Backend b) {
    }
}
