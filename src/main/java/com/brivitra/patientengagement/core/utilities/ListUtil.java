package com.brivitra.patientengagement.core.utilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

/**
 * Null-safe list helpers: mapping and filtering into new lists.
 */
public final class ListUtil {

    /**
     * Turns one item into another value.
     */
    public interface IMapping<T, R> {
        R map(T obj);
    }

    private ListUtil() {
    }

    public static boolean isNullOrEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * A new list of the mapped items, in order; a null list gives an empty one.
     */
    public static <T, R> List<R> map(Collection<T> list, IMapping<? super T, ? extends R> mapping) {
        List<R> result = new ArrayList<>();
        if (list != null) {
            for (T item : list) {
                result.add(mapping.map(item));
            }
        }
        return result;
    }

    /**
     * A new list of the items the filter keeps, in order; a null list gives an empty one.
     */
    public static <T> List<T> filter(Collection<T> list, Predicate<? super T> filter) {
        List<T> result = new ArrayList<>();
        if (list != null) {
            for (T item : list) {
                if (filter.test(item)) {
                    result.add(item);
                }
            }
        }
        return result;
    }
}
