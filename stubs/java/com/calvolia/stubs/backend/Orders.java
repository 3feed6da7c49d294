// Stand-in backend: the paths of orders and paying them, the pay password.
package com.calvolia.stubs.backend;

final class Orders {
    private Orders() {
    }

    static void register(final Backend b) {
    }
}
