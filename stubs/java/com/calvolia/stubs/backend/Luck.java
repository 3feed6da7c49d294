// Stand-in backend: the paths of grab luck: luck items, grabbing, winners, prize records.
package com.calvolia.stubs.backend;

final class Luck {
    private Luck() {
    }

    static void register(final Backend b) {
    }
}
