/*
 * Holds the entries of one dictionary bucket in a SortedArrayList ordered by WordItem's compareTo
 * and finds them with NlpSearcher.search over that sorted list, where -1 means absent.
 */
package com.dordenia.app.explorer.widget.anno.dic;

import com.dordenia.app.explorer.widget.anno.util.NlpSearcher;

import java.util.List;

/**
 * 词语表，含有一系列与一个字符起始词相关的词
 */
@Deprecated
public class WordTable {

    private SortedArrayList<WordItem> words; // 属性词向量集合

    public WordTable() {
        words = new SortedArrayList<>();
    }

    public int getCount() {
        return words.size();
    }

    public SortedArrayList<WordItem> getWords() {
        return words;
    }

    /**
     * Replaces the list outright, unlike setWords(WordItem[]), which adds to it.
     */
    public void setWords(SortedArrayList<WordItem> words) {
        this.words = words;
    }

    public void addWord(WordItem itm) {
        words.add(itm);
    }

    /**
     * 将词项数组逐个加入有序词表
     */
    public void setWords(WordItem[] wis) {
        // A null array changes nothing; items are inserted one at a time into the existing sorted
        // list.
        if (wis != null) {
            if (words == null) {
                words = new SortedArrayList<>();
            }
            for (WordItem wi : wis) {
                words.add(wi);
            }
        }
    }

    /**
     * 此方法用来判断词项是否存在
     *
     * @param item 需要判断的词
     * @return 如果存在 则返回true ，否则为 false
     */
    public boolean isExisting(WordItem item) {
        // The probe carries only word and part of speech, so the argument's id, handle and df play
        // no part.
        WordItem q = new WordItem(item.getWord(), item.getPos());
        List<WordItem> wis = words.getData();
        int position = NlpSearcher.search(wis, q);
        if (position != -1) {
            return true;
        }
        return false;
    }

    /**
     * Returns the stored instance, which CNDictionary then updates in place.
     */
    public WordItem find(WordItem q) {
        List<WordItem> wis = words.getData();
        int position = NlpSearcher.search(wis, q);
        if (position != -1) {
            return words.getData().get(position);
        }
        return null;
    }

    public WordItem contains(String word, String pos) {
        WordItem q = new WordItem(word, pos);
        List<WordItem> wis = words.getData();
        int position = NlpSearcher.search(wis, q);
        if (position != -1) {
            return words.getData().get(position);
        }
        return null;
    }
}
