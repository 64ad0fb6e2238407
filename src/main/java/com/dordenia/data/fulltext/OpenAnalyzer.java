/*
 * Splits text into tokens only at whitespace, without lowercasing, then removes stop words.
 * LuceneBuilder indexes with it and LuceneSearcher builds phrase queries with it, so both sides
 * produce the same tokens. The default stop list is empty, so by default nothing is removed.
 */
package com.dordenia.data.fulltext;

import com.dordenia.platform.util.log.OriLog;

import java.io.Reader;
import java.util.Set;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.StopFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.WhitespaceTokenizer;
import org.apache.lucene.util.Version;

public class OpenAnalyzer extends Analyzer {
    private Set stopWords = null;
    public static final String[] CHINESE_ENGLISH_STOP_WORDS = new String[] {
    };

    public OpenAnalyzer() {
        stopWords = StopFilter.makeStopSet(Version.LUCENE_31, OpenAnalyzer.CHINESE_ENGLISH_STOP_WORDS);
    }

    /**
     * Uses the caller's stop words in place of the empty default.
     */
    public OpenAnalyzer(String[] stopWords) {
        this.stopWords = StopFilter.makeStopSet(Version.LUCENE_31, stopWords);
    }

    @Override
    public final TokenStream tokenStream(String fieldName, Reader reader) {
        try{
            TokenStream result = new WhitespaceTokenizer(Version.LUCENE_31, reader);
            return new StopFilter(Version.LUCENE_31, result, stopWords);

        }catch (Exception e){
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(e));
        }
        return null;
    }

    @Override
    public final TokenStream reusableTokenStream(String fieldName, Reader reader) {
        return tokenStream(fieldName, reader);
    }
}
