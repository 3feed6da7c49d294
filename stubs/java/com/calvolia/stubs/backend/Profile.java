// Stand-in backend: the paths of the person tab: profile, personal info, verification, account binding.
package com.calvolia.stubs.backend;

final class Profile {
    private Profile() {
    }

    static void register(final Backend b) {
    }
}
