// Stand-in backend: the paths of vouchers, collections, news and feedback.
package com.calvolia.stubs.backend;

final class Services {
    private Services() {
    }

    static void register(final Backend b) {
    }
}
