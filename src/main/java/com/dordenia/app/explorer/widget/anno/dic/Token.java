package com.dordenia.app.explorer.widget.anno.dic;

/**
 * A word of a text with its part of speech and how often it occurs there; wordid is its entry in
 * the dictionary.
 */
public class Token {

    private final String word;
    private final String pos;
    private final int freq;
    private int wordid = -1;

    public Token(String word, String pos, int freq) {
        this.word = word;
        this.pos = pos;
        this.freq = freq;
    }

    public String getWord() {
        return word;
    }

    public String getPos() {
        return pos;
    }

    public int getFreq() {
        return freq;
    }

    public int getWordid() {
        return wordid;
    }

    public void setWordid(int wordid) {
        this.wordid = wordid;
    }
}
