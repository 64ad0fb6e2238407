/*
 * Keeps a list sorted on every add by one insertion-sort pass, using a given comparator or, by
 * default, the elements' own compareTo.
 */
package com.dordenia.app.explorer.widget.anno.dic;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

/**
 * 有序序列
 */
@Deprecated
public class SortedArrayList<T> {

    private ArrayList<T> data = new ArrayList<T>();
    private Comparator cmp; //比较

    // 可以指定比较器的构造器
    public SortedArrayList(Comparator compare) {
        cmp = compare;
    }

    public SortedArrayList() {
        this(new DefaultComparator());
    }

    private static class DefaultComparator implements Comparator {

        @Override
        public int compare(Object obj1, Object obj2) {
            return ((Comparable) obj1).compareTo(obj2);
        }
    }

    /**
     * Shifts larger elements one slot right until the new one fits; equal elements stay after
     * earlier ones, and an add may move up to size() elements.
     */
    public void add(T x) {
        data.add(x);
        int i = data.size() - 1;
        //  使用比较器利用插入法将新的元素插入到合适的索引位置
        while (i > 0 && cmp.compare(data.get(i - 1), x) > 0) {
            data.set(i, data.get(i - 1));
            i--;
        }
        data.set(i, x);
    }

    public int size() {
        return data.size();
    }

    /**
     * Returns the live backing list, which WordTable searches directly; changes made through it
     * are not re-sorted.
     */
    public ArrayList<T> getData() {
        return data;
    }

    public Iterator iterator() {
        return new SortedIterator();
    }

    /**
     * Walks the live list by index and refuses removal.
     */
    private class SortedIterator implements Iterator {

        private int current = 0;

        @Override
        public boolean hasNext() {
            return current < size();
        }

        @Override
        public Object next() {
            return data.get(current++);
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
