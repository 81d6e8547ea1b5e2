// Stand-in for the maker's utility library com.ralvalor.eoa.commonutil: emptiness checks.
package com.ralvalor.eoa.commonutil;

import java.util.Collection;
import java.util.Map;

public class ArraysUtils {
    public static boolean isListEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isArrayEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isMapEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
