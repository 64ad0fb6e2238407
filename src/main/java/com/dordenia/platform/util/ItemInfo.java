/*
 * Holds an integer weight paired with an item string, plus an optional link to another ItemInfo.
 */
package com.dordenia.platform.util;

public class ItemInfo {
    private int weight;
    private String item;
    /**
     * Neither constructor sets this field, so it stays null until setParent is called.
     */
    private ItemInfo parent;

    public ItemInfo(){

    }
    public ItemInfo(int weight, String item) {
        this.weight = weight;
        this.item = item;
    }

    public int getWeight() {
        return weight;
    }

    public String getItem() {
        return item;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public ItemInfo getParent() {
        return parent;
    }

    public void setParent(ItemInfo parent) {
        this.parent = parent;
    }
}
