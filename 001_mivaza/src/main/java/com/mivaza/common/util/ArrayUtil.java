/*
 * Sorts int arrays in place in ascending order with a recursive quicksort that pivots on the
 * middle element, and copies bytes into chars one by one.
 */
package com.mivaza.common.util;

public class ArrayUtil {

    public static void QuickSort(int[] iArr, int start, int end) {
        int i = start;
        int j = end;
        if (end > start) {
            // The pivot is the value at the midpoint index, e.g. start 0 and end 4 give index 2,
            // and both scans stop at values equal to it.
            int key = iArr[(start + end) / 2];
            while (i <= j) {
                while (i < end && iArr[i] < key) {
                    i++;
                }
                while (j > start && iArr[j] > key) {
                    j--;
                }
                if (i <= j) {
                    swap(iArr, i, j);
                    i++;
                    j--;
                }
            }
            // The loop ends with j below i, so the two calls sort start..j and i..end.
            if (start < j) {
                QuickSort(iArr, start, j);
            }
            if (i < end) {
                QuickSort(iArr, i, end);
            }
        }
    }

    public static void swap(int[] iArr, int i, int j) {
        int temp = iArr[i];
        iArr[i] = iArr[j];
        iArr[j] = temp;
    }

    /**
     * An empty array gives an end of -1, so nothing is sorted.
     */
    public static void sort(int[] iArr) {
        QuickSort(iArr, 0, iArr.length - 1);
    }

    public static char[] byteArrayToCharArray(byte[] bs) {
        char[] cs = new char[bs.length];
        for (int i = 0; i < bs.length; i++) {
            cs[i] = (char) bs[i];
        }
        return cs;
    }
}
