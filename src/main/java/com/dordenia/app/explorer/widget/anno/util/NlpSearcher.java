package com.dordenia.app.explorer.widget.anno.util;

import java.util.Collections;
import java.util.List;

/**
 * Finds an item in a list kept sorted (the dictionary's word tables).
 */
public class NlpSearcher {

    /** The position of the item in the sorted list, -1 when it is not there. */
    public static <T extends Comparable<? super T>> int search(List<T> sorted, T item) {
        int i = Collections.binarySearch(sorted, item);
        return i >= 0 ? i : -1;
    }
}
