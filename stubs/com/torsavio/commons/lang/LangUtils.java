// Stand-in for the maker's commons-lang LangUtils (not served by any registry).
package com.torsavio.commons.lang;

import java.security.SecureRandom;

public final class LangUtils {
    private static final SecureRandom RANDOM = new SecureRandom();

    private LangUtils() {
    }

    /** A random non-negative int. */
    public static int nextRandom() {
        return RANDOM.nextInt(Integer.MAX_VALUE);
    }
}
