package com.dordenia.app.explorer.widget.anno.util;

public class ElementPair implements Comparable<ElementPair> {

    /**
     * Shared by every instance, and each constructor call overwrites it, so it holds the
     * ordering of the most recently built pair.
     */
    public static boolean naturalOrder = false;
    Object first;
    Comparable second;
    private final boolean ascending;

    public ElementPair(Object key, Comparable value) {
        this(key, value, false);
    }

    public ElementPair(Object key, Comparable value, boolean naturalOrder) {
        this.first = key;
        this.second = value;
        this.ascending = naturalOrder;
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
        // Ascending by second when this pair was built with naturalOrder set, otherwise
        // descending; second must be non-null on both sides.
        if (ascending) return second.compareTo(o.second);
        return (-1) * second.compareTo(o.second);
    }
}
