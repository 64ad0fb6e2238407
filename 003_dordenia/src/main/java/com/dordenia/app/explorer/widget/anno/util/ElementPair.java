package com.dordenia.app.explorer.widget.anno.util;

public class ElementPair implements Comparable<ElementPair> {

    /**
     * Shared by every instance, and each constructor call overwrites it, so all pairs follow the
     * ordering of the most recently built one.
     */
    public static boolean naturalOrder = false;
    Object first;
    Comparable second;

    public ElementPair(Object key, Comparable value) {
        this(key, value, false);
    }

    public ElementPair(Object key, Comparable value, boolean naturalOrder) {
        this.first = key;
        this.second = value;
        ElementPair.naturalOrder = naturalOrder;
    }

    public Object getFirst() {
        return first;
    }

    public void setFirst(Object first) {
        this.first = first;
    }

    public Comparable getSecond() {
        return second;
    }

    public void setSecond(Comparable second) {
        this.second = second;
    }

    @Override
    public int compareTo(ElementPair o) {
        // Ascending by second when naturalOrder is set, otherwise descending; second must be
        // non-null on both sides.
        if (naturalOrder) return second.compareTo(o.second);
        return (-1) * second.compareTo(o.second);
    }
}
