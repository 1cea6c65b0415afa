/*
 * Offers a static method that does nothing, beside a private atomic flag set to false.
 */
package vod.provider;

import java.util.concurrent.atomic.AtomicBoolean;

public class Placeholder {
    static private AtomicBoolean lock = new AtomicBoolean(false);

    public static void doNothing() {
    }
}
