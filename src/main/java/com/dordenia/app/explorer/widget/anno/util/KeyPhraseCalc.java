/*
 * Extracts key phrases from text and tags each with an annotation type. The segmentation itself is
 * done by SemanticTool; this code parses its "word::types" output lines and maps each word's type
 * code to an AnnoPair through NlpUtils.makeAnnoPair. Every fetchKeyPhrase overload ends in
 * identifyKeywords, which normalizes the input, cuts it into 8000-character chunks and collects
 * distinct words in order of first appearance, up to the requested count. The dictionary,
 * segmenter and stopword set serve a separate deprecated term-counting path: distillTerms and
 * procSegment fill the inner Document, and getTokenIdf scores its tokens.
 */
package com.dordenia.app.explorer.widget.anno.util;

import com.dordenia.app.explorer.widget.anno.AnnoPair;
import com.dordenia.app.explorer.widget.anno.dic.CNDictionary;
import com.dordenia.app.explorer.widget.anno.dic.Token;
import com.dordenia.app.explorer.widget.anno.dic.WordItem;
import com.dordenia.sysplat.common.tool.semantic.SemanticTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KeyPhraseCalc {

    /**
     * Number of phrases returned when the caller gives no count.
     */
    public static final int DEFAULT_KEYWORD_PICKNO = 20;
    private static final int MAX_WORD_LENGTH = 12;
    CNDictionary dic;
    WordSeg wordseg;
    Set<String> stopwords;

    /**
     * The caller supplies the dictionary and segmenter; the stopword set starts empty.
     */
    public KeyPhraseCalc(CNDictionary commonsense, WordSeg seg) {
        dic = commonsense;
        wordseg = seg;
        stopwords = new HashSet<String>();
    }

    public KeyPhraseCalc() {
        dic = new CNDictionary();
        wordseg = WordSeg.getInstance();
        stopwords = new HashSet<String>();
    }

    public List<AnnoPair> fetchKeyPhrase(String content, int top) {

        return identifyKeywords(content, top);
    }

    public List<AnnoPair> fetchKeyPhrase(String content) {
        return fetchKeyPhrase(content, DEFAULT_KEYWORD_PICKNO);
    }

    public List<AnnoPair> fetchKeyPhrase(String title, String content, int weightontitle, int top) {

        return identifyKeywords("", top);

    }

    private List<AnnoPair> identifyKeywords(String content, int top) {
        List<AnnoPair> ret = new ArrayList<AnnoPair>();
        List<String> wordList = new ArrayList<String>();
        List<String> contentList = new ArrayList<String>();
        int page = 1;
        if (content == null) {
            return ret;
        }

        // Removes every whitespace character and every literal "null" substring before the length
        // check, so " a " becomes "a", is shorter than 2 and yields an empty list.
        content = content.replaceAll("\\s*", "");
        content = content.replaceAll("null", "");

        if (content.length() < 2) {
            return ret;
        }

        // Split long content into chunks of 8000 characters
        if (content.length() > 8000) {
            // Example: 17000 characters gives page 2, so the chunks are [0,8000) and [8000,16000);
            // the remainder of 1000 adds a third chunk [16000,17000). Exactly 8000 characters
            // stays one chunk.
            page = content.length() / 8000;
            String temp = "";
            for (int i = 0; i < page; i++) {
                temp = content.substring(i * 8000, (i + 1) * 8000);
                contentList.add(temp);
            }

            int last = content.length() % 8000;
            if (last != 0) {
                temp = content.substring(page * 8000, content.length());
                contentList.add(temp);
            }
        } else {
            contentList.add(content);
        }
        for (int p = 0; p < contentList.size(); p++) {
            // Each chunk is segmented on its own, so a word that straddles a chunk boundary
            // reaches the segmenter in two pieces.
            String splitRet = SemanticTool.getInstance().GetSplittedWords(contentList.get(p));
            splitRet = splitRet.replaceAll(" ", "");
            // Spaces are already stripped, so each element is one output line of the form
            // "word::type,type,...".
            String[] words = splitRet.split("\\n");

            for (int i = 0; i < words.length; i++) {
                String word = words[i];
                word = word.replaceAll("\\s*", "");

                // Each line has the form "word::type,type,..."
                if (!word.isEmpty() && word.contains("::") && word.contains(",")
                        && word.indexOf("::") >= 2) {
                    // Caps the result at top: 0 returns an empty list, and a negative value never
                    // caps. The break leaves only the current chunk, but every later chunk breaks
                    // again on its first qualifying line.
                    if (ret.size() == top)
                        break;
                    String wordValue = word.substring(0, word.indexOf("::"));
                    String types = word.substring(word.indexOf("::") + "::".length(), word.length());
                    // The last type code that is not "0" wins, and "0" remains if every code is
                    // "0". Example: "abc::0,2,0" gives type "2". A line with a single code and no
                    // comma fails the check above and is skipped.
                    String type = "0";
                    if (types != null) {
                        String[] typeArr = types.split(",");
                        for (int j = 0; j < typeArr.length; j++) {
                            if (typeArr[j] != null)
                                if (typeArr[j].equals("0")) {
                                    continue;
                                } else {
                                    type = typeArr[j];
                                }
                        }
                    }

                    // Deduplicates by word. A word whose code makeAnnoPair does not map, and so
                    // gets null, is still recorded, which skips its later lines even if they carry
                    // a mapped code.
                    if (!wordList.contains(wordValue)) {
                        wordList.add(wordValue);
                        AnnoPair pair = NlpUtils.makeAnnoPair(wordValue, type);
                        if (pair != null)
                            ret.add(pair);
                    }

                }
            }
        }

        return ret;
    }

    private double getTokenIdf(Token token) {
        double ret = 0;
        WordItem itm = dic.find(token);
        if (itm != null) {
            // Returns 0 for words missing from the dictionary. Example: N = 99 and df = 10 give
            // ln(100/10) ≈ 2.30.
            long N = itm.getNdocnum();
            long df = itm.getDf();

            ret = Math.log((float) (N + 1) / df);
        }

        return ret;
    }

    @Deprecated
    private void distillTerms(Document doc, int weight) {
        //First. do segmentation and pos tagging.
        Map<String, Integer> cache = new HashMap<String, Integer>();

        // Keys come from the segmenter as "word/pos"; each title occurrence adds weight to its
        // count and each content occurrence adds 1.
        procSegment(doc.getTitle(), weight, cache); // 加倍
        procSegment(doc.getContent(), 1, cache);

        Iterator<String> iter = cache.keySet().iterator();

        while (iter.hasNext()) {
            String key = iter.next();
            int freq = cache.get(key);

            String[] item = key.split("/");

            // Keys that do not split into exactly one word and one tag are dropped. Survivors must
            // pass the stopword, character and noun-tag filters.
            if (item.length == 2) {
                String word = item[0];
                word = NlpString.trimEx(word);
                if (word.isEmpty() || stopwords.contains(word) || filtering(word)) continue;

                String pos = item[1];
                if (filteringbyPos(pos)) continue;

                Token token = new Token(word, pos, freq);
                // A token is kept only when the dictionary returns an id other than -1. The
                // document count is raised once per call afterwards.
                int wordid = dic.fakAddItem(new WordItem(word, pos));

                if (wordid != -1) {
                    token.setWordid(wordid);
                    doc.addToken(token);
                }
            }
        }

        dic.increaseNDocumentCount();
    }

    @Deprecated
    private void procSegment(String sText, int weight, Map<String, Integer> store) {
        String sSegs = wordseg.procParagraph(sText, true);

        String[] arr = sSegs.split(" ");
        for (int i = 0; i < arr.length; i++) {
            String segunit = arr[i].trim();
            if (segunit.isEmpty()) continue;

            // Adds weight to the running count for this "word/pos" unit, or starts it at weight.
            if (store.containsKey(segunit)) {
                int count = store.get(segunit) + weight;
                store.put(segunit, count);
            } else {
                store.put(segunit, weight);
            }
        }
    }


    @Deprecated
    private boolean filteringbyPos(String pos) {
        // 只接受名词，包括专有名词
        if (pos.startsWith("n")) return false;
        return true;
    }

    private boolean filtering(String word) {
        // Returns true to reject the word: single characters, any non-Chinese character, or all
        // digits.
        if (word.length() == 1) return true;
        if (!NlpString.isAllChinese(word)) return true;
        if (NlpString.isAllNumber(word)) return true;
        return false;
    }

    @Deprecated
    class Document {
        Map<Integer, Token> tokens;
        String title;
        String content;

        public Document(String title, String content) {
            super();
            this.title = title;
            this.content = content;
            this.tokens = new HashMap<Integer, Token>();
        }

        public Map<Integer, Token> getTokens() {
            return tokens;
        }

        public void addToken(Token token) {
            tokens.put(token.getWordid(), token);
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
