/*
 * Treats a null collection the same as an empty one.
 */
package com.raltalia.bms.utils;

import java.util.Collection;

public final class ListUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
