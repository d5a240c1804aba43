package com.garrinia.levoyage.util;

import android.os.Parcelable;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;

public class ArrayUtils {
    /**
     * Keep only the value which is on each array
     *
     * @param pArray1 array number 1
     * @param pArray2 array number 2
     * @return same value array
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] keepSameValues(T[] pArray1, T[] pArray2) {
        T[] final_array = null;
        T valueType;

        final ArrayList<T> result = new ArrayList<>();

        if (pArray1 != null && pArray1.length > 0 && pArray2 != null && pArray2.length > 0) {
            valueType = pArray1[0];
            // The longer array is walked (pArray1 on a tie), so the result follows its order.
            if (pArray1.length >= pArray2.length) {
                for (T value : pArray1) {
                    if (contains(pArray2, value)) {
                        result.add(value);
                    }
                }
            } else {
                for (T value : pArray2) {
                    if (contains(pArray1, value)) {
                        result.add(value);
                    }
                }
            }
            // The component type is the runtime class of pArray1's first element. That element
            // must be non-null, and every kept value must be an instance of its class.
            final_array = result.toArray((T[]) Array.newInstance(valueType.getClass(), result.size()));
        }

        return final_array;
    }

    /**
     * Concat Array but don't keep the value which is on both array
     *
     * @param pArray1 array number 1
     * @param pArray2 array number 2
     * @return Array of T
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] concatAndNotkeep2SameValues(T[] pArray1, T[] pArray2) {
        T[] final_array = null;
        T valueType;
        final ArrayList<T> result = new ArrayList<>();

        if (pArray1 != null && pArray1.length > 0) {
            valueType = pArray1[0];

            result.addAll(Arrays.asList(pArray1));
            if (pArray2 != null && pArray2.length > 0) {
                for (T value : pArray2) {
                    if (!result.contains(value)) {
                        result.add(value);
                    }
                }
            }
        } else if (pArray2 != null && pArray2.length > 0) {
            valueType = pArray2[0];
            result.addAll(Arrays.asList(pArray2));
        } else {
            return final_array;
        }
        // The component type comes from the first element of the first non-empty array.
        return result.toArray((T[]) Array.newInstance(valueType.getClass(), result.size()));
    }

    /**
     * Check the existence of the <code>pParam</code> in the array <code>pArray</code>
     *
     * @param pArray the array
     * @param pParam the param to look for
     * @return return true if found else false
     */
    public static <T> boolean contains(T[] pArray, T pParam) {
        boolean isFound = false;
        if (pArray != null && pArray.length > 0) {
            for (T elt : pArray) {
                // The identity check covers null elements; otherwise equals decides. A null or
                // empty array gives false.
                if (elt == pParam || pParam != null && pParam.equals(elt)) {
                    isFound = true;
                    break;
                }
            }
        }
        return isFound;
    }


    /**
     * get a concat array of 2 arrays
     *
     * @param first  array1
     * @param second array2
     * @return array concat
     */
    public static <T> T[] concat(T[] first, T[] second) {
        // Arrays.copyOf keeps first's runtime component type, so second's elements must fit it.
        // Neither argument may be null.
        T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    public static <T> T[] concatAll(T[] first, T[]... rest) {
        int totalLength = first.length;
        for (T[] array : rest) {
            totalLength += array.length;
        }
        // Lengths 2, 3 and 1 give a total of 6, with rest copied at offsets 2 and 5.
        T[] result = Arrays.copyOf(first, totalLength);
        int offset = first.length;
        for (T[] array : rest) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }

    /**
     * Take an array of parcelable type and create array from its
     *
     * @param pDest        Destination array of type T
     * @param pParcelables Parcelable to copy
     * @return A copy of the parcelable array
     */
    public static <T extends Parcelable> T[] copyParcelableArray(T[] pDest, Parcelable[] pParcelables) {
        // Returns pDest itself, filled in place, or null when either argument is null. pDest must
        // hold at least pParcelables.length elements of a fitting type, or arraycopy throws.
        T[] finalArray = null;
        if (pParcelables != null && pDest != null) {
            System.arraycopy(pParcelables, 0, pDest, 0, pParcelables.length);
            finalArray = pDest;
        }

        return finalArray;
    }
}
