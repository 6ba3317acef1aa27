/*
 * Static helpers for arrays: building an array from varargs, finding the first element a predicate
 * accepts, converting elements in place or into a new typed array, summing primitive arrays,
 * comparing an int range, and joining a leading item or array with further items. Each concat
 * variant allocates a fresh array sized to both inputs and fills it with System.arraycopy.
 */
package com.e1c.core.collection;

import com.e1c.base.exception.UncheckedError;
import com.e1c.meta.PassNull;

import java.lang.reflect.Array;
import java.util.function.Function;
import java.util.function.Predicate;

public class ArrayTools {
    
    /**
     * Create array of given values.
     * @param <T> the type of element of the array.
     * @param values the values.
     * @return the array with the values.
     */
    @SafeVarargs
    public static <T> T[] arr(final T... values) {
        // Returns the varargs array as passed, so an explicit array argument comes back as that
        // same array object rather than a copy.
        return values;
    }

    @PassNull
    public static <T> T firstValueOf(final T[] array, final Predicate<T> test) {
        // A null array yields null, which is the same result as when no element matches or when
        // the matching element is itself null.
        if (array == null) {
            return null;
        }
        for (int i = 0; i < array.length; i++) {
            final T v = array[i];
            if (test.test(v)) {
                return v;
            }
        }
        return null;
    }

    /**
     * Find index of first item that test() returns true.
     * 
     * @param <T>
     * @param array
     * @param test
     * @return -1 if item is not found, zero based index otherwise.
     */
    public static <T> int firstIndexOf(final T[] array, final Predicate<T> test) {
        // A null array is treated like an empty one and yields -1.
        if (array == null) {
            return -1;
        }
        for (int i = 0; i < array.length; i++) {
            final T v = array[i];
            if (test.test(v)) {
                return i;
            }
        }
        return -1;
    }

    @PassNull
    public static Object[] convertAll(final Object[] array, final Function<Object, Object> convert) {
        // Overwrites each slot of the given array with its converted value and returns that same
        // array; if convert throws at index i, the slots before i are already replaced and the
        // exception is rethrown wrapped as an unchecked error.
        if (array == null) {
            return array;
        }
        for (int i = 0; i < array.length; i++) {
            try {
                array[i] = convert.apply(array[i]);
            } catch(final Exception e) {
                throw UncheckedError.wrapError(e);
            }
        }
        return array;
    }

    @PassNull
    public static <T> T[] convertAll(final Object[] array, final Class<?> componentType, final Function<Object, T> convert) {
        if (array == null) {
            return null;
        }
        // The result array is created with the runtime component type the caller passes, so every
        // converted value must be assignable to that type.
        @SuppressWarnings("unchecked")
        final T[] result = (T[]) Array.newInstance(componentType, array.length);
        for (int i = 0; i < array.length; i++) {
            try {
                result[i] = convert.apply(array[i]);
            } catch(final Exception e) {
                throw UncheckedError.wrapError(e);
            }
        }
        return result;
    }

    public static int intSum(final int[] array) {
        // Accumulates in int, so totals past Integer.MAX_VALUE wrap around; a null array throws
        // NullPointerException from the loop.
        int sum = 0;
        for (final int v : array) {
            sum += v;
        }
        return sum;
    }

    public static long longSum(final int[] array) {
        // Each int is widened to long before it is added, so {Integer.MAX_VALUE, 1} sums to
        // 2147483648 instead of wrapping.
        long sum = 0;
        for (final int v : array) {
            sum += v;
        }
        return sum;
    }

    public static long longSum(final long[] array) {
        long sum = 0;
        for (final long v : array) {
            sum += v;
        }
        return sum;
    }

    public static boolean equals(int[] array1, int[] array2, int start, int end) {
        // The same reference, including two nulls, counts as equal without looking at the range.
        if (array1 == array2) {
            return true;
        }
        if (array1 == null || array2 == null) {
            return false;
        }
        // Only the range [start, end) is compared, but both arrays must be at least end long; for
        // example, lengths 3 and 5 with end 4 give false.
        if (array1.length < end || array2.length < end) {
            return false;
        }
        for (int i = start; i < end; i++) {
            if (array1[i] != array2[i]) {
                return false;
            }
        }
        return true;
    }

    public static int[] concat(final int firstItem, final int... nextItems) {
        // Puts firstItem at index 0 and shifts nextItems to start at index 1, so concat(7, 1, 2)
        // gives {7, 1, 2}.
        final int[] newArray = new int[nextItems.length + 1];
        System.arraycopy(nextItems, 0, newArray, 1, nextItems.length);
        newArray[0] = firstItem;
        return newArray;
    }

    @SuppressWarnings("unchecked")
    public static <T> T[] concat(final T firstItem, final T... nextItems) {
        // The new array takes its component type from the runtime class of nextItems, so the
        // result has the same array type as the varargs array.
        final T[] newArray = (T[]) Array.newInstance(nextItems.getClass().getComponentType(), nextItems.length + 1);
        System.arraycopy(nextItems, 0, newArray, 1, nextItems.length);
        newArray[0] = firstItem;
        return newArray;
    }

    public static String[] concat(final String firstItem, final String... nextItems) {
        final String[] newArray = new String[nextItems.length + 1];
        System.arraycopy(nextItems, 0, newArray, 1, nextItems.length);
        newArray[0] = firstItem;
        return newArray;
    }

    @SuppressWarnings("unchecked")
    public static <T> T[] concat(final T[] firstItems, final T... nextItems) {
        // Copies firstItems and then nextItems; the element type comes from nextItems alone, so
        // elements of firstItems that do not fit it raise ArrayStoreException.
        final T[] newArray = (T[]) Array.newInstance(nextItems.getClass().getComponentType(), firstItems.length + nextItems.length);
        System.arraycopy(firstItems, 0, newArray, 0, firstItems.length);
        System.arraycopy(nextItems, 0, newArray, firstItems.length, nextItems.length);
        return newArray;
    }

    public static String[] concat(final String[] firstItems, final String... nextItems) {
        final String[] newArray = new String[firstItems.length + nextItems.length];
        System.arraycopy(firstItems, 0, newArray, 0, firstItems.length);
        System.arraycopy(nextItems, 0, newArray, firstItems.length, nextItems.length);
        return newArray;
    }
    
    public static <T> T[] concat(Function<Integer, T[]> newArr, final T[] firstItems, final T... nextItems) {
        // The caller supplies the array factory, such as String[]::new, so the result type does
        // not depend on the runtime class of either input.
        final T[] newArray = newArr.apply(firstItems.length + nextItems.length);
        System.arraycopy(firstItems, 0, newArray, 0, firstItems.length);
        System.arraycopy(nextItems, 0, newArray, firstItems.length, nextItems.length);
        return newArray;
    }
}
