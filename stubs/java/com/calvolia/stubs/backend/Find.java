// Stand-in backend: the paths of the find tab: home, adverts, comments, search, themes, merchants, share.
package com.calvolia.stubs.backend;

final class Find {
    private Find() {
    }

    static void register(final Backend b) {
    }
}
