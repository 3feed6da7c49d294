// Stand-in backend: the paths of addresses and bank cards.
package com.calvolia.stubs.backend;

final class Addresses {
    private Addresses() {
    }

    static void register(final Backend b) {
    }
}
