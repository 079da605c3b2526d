/*
 * Collection checks that treat null as empty with size zero, so callers need no separate null
 * test.
 */
package com.cysalix.mita.util;

import java.util.Collection;

public class CollectionUtil {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static int getCount(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }
}
