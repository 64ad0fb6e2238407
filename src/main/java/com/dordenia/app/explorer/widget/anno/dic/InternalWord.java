package com.dordenia.app.explorer.widget.anno.dic;

/**
 * A word as the dictionary keeps it: the table of its first character (index) and the rest of
 * the word (res).
 */
public class InternalWord {

    private String word;
    private int index;
    private String res;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getRes() {
        return res;
    }

    public void setRes(String res) {
        this.res = res;
    }
}
