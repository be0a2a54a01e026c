/*
 * Stand-in for the resource class of the Jabber Guest SDK (shipped outside any registry). Only
 * the CallBarView styleable is read (index 1, the button mask). The SDK's own attribute resources
 * are not part of this build, so these ids name no attribute and every read gets its default.
 */
package com.cisco.jabber.guest.sdk;

public final class R {

    private R() {
    }

    public static final class styleable {
        public static final int[] CallBarView = {0x7f7f0000, 0x7f7f0001};

        private styleable() {
        }
    }
}
