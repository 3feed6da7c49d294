// Stand-in backend: the paths of the mall: exchange goods and their questions.
package com.calvolia.stubs.backend;

final class Mall {
    private Mall() {
    }

    static void register(final Backend b) {
    }
}
