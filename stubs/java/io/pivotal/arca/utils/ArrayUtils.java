// Stand-in for the Arca library's io.pivotal.arca.utils.ArrayUtils (library not served by any
// registry): array concatenation.
package io.pivotal.arca.utils;

import java.util.Arrays;

public class ArrayUtils {

    private ArrayUtils() {
    }

    /**
     * A new array with first's items, then second's. A null array counts as empty; if both are
     * null the result is null.
     */
    public static <T> T[] append(T[] first, T[] second) {
        if (first == null) {
            return second == null ? null : Arrays.copyOf(second, second.length);
        }
        if (second == null) {
            return Arrays.copyOf(first, first.length);
        }
        T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
