/*
 * Holds one dictionary entry: word, part of speech, id, handle, df count, and a document count
 * kept out of Java serialization. Equality and hashing depend only on the part of speech and the
 * word, so items with the same pair are equal whatever their id, handle or df. Ordering compares
 * pos_word keys, which WordTable's sorted lists rely on.
 */
package com.dordenia.app.explorer.widget.anno.dic;

import com.dordenia.app.explorer.widget.anno.util.NlpString;

import java.io.Serializable;

/**
 * 词项(包含词本身和此词本身的计算属性 df)
 */
@Deprecated
public class WordItem implements Comparable, Serializable {

    private int id;
    /**
     * 词
     */
    private String word;
    /**
     * 词性, 如名词 -> n
     */
    private String pos;
    /**
     * 句柄值,默认初始化为0
     */
    private int handle;
    /**
     * df值,默认初始化为0
     */
    private long df;
    /**
     * 文档总数,初始化为0
     */
    transient long ndocnum;

    /**
     * 构造函数, 词和词性均为 null
     */
    public WordItem() {
        this(null, null);
    }

    /**
     * 构造函数
     *
     * @param word 单词
     * @param pos  词性
     */
    public WordItem(String word, String pos) {
        handle = 0;
        df = 0;
        ndocnum = 0;
        this.word = word;
        this.pos = pos;
    }

    /**
     * 构造函数, 词性默认为名词
     */
    public WordItem(String word, int handle) {
        this.word = word;
        this.pos = "n";
        this.handle = handle;
    }

    public int getHandle() {
        return handle;
    }

    public void setHandle(int handle) {
        this.handle = handle;
    }

    public long getNdocnum() {
        return ndocnum;
    }

    public void setNdocnum(long ndocnum) {
        this.ndocnum = ndocnum;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getDf() {
        return df;
    }

    public void addDf() {
        df++;
    }

    public void setDf(long df) {
        this.df = df;
    }

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public int getLen() {
        return word.length();
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    /**
     * Key of the form pos_word, e.g. pos n and word abc give n_abc; a null field shows as null in
     * it.
     */
    public String getUniqValue() {
        return String.format("%s_%s", pos, word);
    }


    @Override
    public String toString() {
        return getUniqValue();
    }

    @Override
    public int compareTo(Object o) {
        // Compares the two keys through NlpString.compareTo; an argument that is not a WordItem
        // throws ClassCastException.
        return NlpString.compareTo(getUniqValue(), ((WordItem) o).getUniqValue());
    }

    @Override
    public int hashCode() {
        return getUniqValue().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final WordItem other = (WordItem) obj;
        // Matches hashCode, which is built from the same two fields.
        if ((this.word == null) ? (other.word != null) : !this.word.equals(other.word)) {
            return false;
        }
        if ((this.pos == null) ? (other.pos != null) : !this.pos.equals(other.pos)) {
            return false;
        }
        return true;
    }
}
