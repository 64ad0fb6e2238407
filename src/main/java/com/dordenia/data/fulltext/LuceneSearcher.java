/*
 * Answers text, numeric and date searches against index folders under getRootPath(), using the
 * fields LuceneBuilder writes: "content" for text and dates, "data" for numbers, and exact key
 * fields as filters. measureFrequency only counts hits. fetchMatchedDocument counts first, derives
 * a page window from that count, runs the search again for the top hits up to the window end, and
 * returns distinct docids while writing scores into the caller's map. Each search opens a fresh
 * read-only reader, first clearing a stale write lock through LuceneBuilder, and closes it in
 * cleanup, so no searcher is held between calls.
 */
package com.dordenia.data.fulltext;

import com.dordenia.platform.util.DateUtils;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.StopFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Filter;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.NumericRangeQuery;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.QueryWrapperFilter;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TermRangeQuery;
import org.apache.lucene.search.WildcardQuery;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

public class LuceneSearcher extends FullTextSearcher {
    private Set stopWords = null;
    
    Logger log = OriLog.getLogger(this .getClass());
    public static final String[] CHINESE_ENGLISH_STOP_WORDS = new String[] {
    };
    public LuceneSearcher() {
        this.stopWords = StopFilter.makeStopSet(Version.LUCENE_31, LuceneSearcher.CHINESE_ENGLISH_STOP_WORDS);
    }

    /**
     * Non-String words count as zero. The boost is fixed at 1.0 because only the count matters.
     * Searching with n=1 still gives totalHits for all matches. Any failure returns 0.
     */
    @Override
    public int measureFrequency(Object word, float score, String path, String dbname, String collname, String fieldname, String type, String operation) {
        if (word == null || (!(word instanceof String))) {
            return 0;
        }
        int ret = 0;
        Query query = getQuery((String)word, 1.0F, type, operation);
        if (query == null) {
            log.error("cannot create query!");
            return 0;
        }
        log.debug(query.toString());
        IndexSearcher searcher = null;
        // Limits hits to exact dbname, collection, field name and type; null arguments add no
        // clause.
        Filter filter = new QueryWrapperFilter(getFilter(dbname, collname, fieldname, type));
        try {
            // The path is taken relative to the root path, so each call may search a different
            // index folder.
            searcher = getIndexSearcher(getRootPath() + Utils.FILE_SEPARATOR + path);
            if (searcher != null) {
                ret = (searcher.search(query, filter, 1)).totalHits;
            } else {
                log.error("not find searcher = " + getRootPath() +Utils.FILE_SEPARATOR + path );
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        } finally {
            // Runs even when the search throws, so the reader opened for this call is always
            // released.
            cleanup(searcher);
        }
        query = null;
        searcher = null;
        return ret;
    }

    /**
     * Each non-null argument becomes a MUST term clause on the matching key field that
     * LuceneBuilder stores untokenized. For example type "string" matches text and converted file
     * content.
     */
    private BooleanQuery getFilter(String dbname, String collname, String fieldname, String type) {
        BooleanQuery filter = new BooleanQuery();
            if(dbname != null)
                filter.add(new TermQuery(new Term("dbname",dbname)),BooleanClause.Occur.MUST);
            if(collname != null)
                filter.add(new TermQuery(new Term("cname",collname)),BooleanClause.Occur.MUST);
            if(fieldname != null)
                filter.add(new TermQuery(new Term("fname", fieldname)), BooleanClause.Occur.MUST);
            if(type != null)
                filter.add(new TermQuery(new Term("type",type)), BooleanClause.Occur.MUST);
            return filter;
    }

    /**
     * Paging example: 25 matches, nPage 3 and nPerPage 10 give start 20 and end min(25, 30) = 25,
     * so the top 25 hits are fetched and hits 21 to 25 are returned. A null, zero or negative
     * nPerPage, or a negative nPage, returns every hit; nPage 0 is treated as 1.
     */
    @Override
    public ArrayList fetchMatchedDocument(HashMap<String, Float> docs, Object word, float score, String path, String dbname, String collname, String fieldname, String type, String operation, Integer nPage, Integer nPerPage) {
        ArrayList ret = new ArrayList();
        if (word == null || (!(word instanceof String))) {
            return ret;
        }
        int num;
        int start , end ;
        int ipageNumber = 1;
        int inperpage = 0;
        if (nPage != null) {
            ipageNumber = nPage;
        }
        if (nPerPage != null) {
            inperpage = nPerPage;
        }
        // The count bounds the top-n search below, so end never exceeds the number of matches.
        num = measureFrequency(word, score, path, dbname, collname, fieldname, type, operation);
        if (num == 0) {
            return ret;
        }
        start = 0;
        end = num;
        if (ipageNumber == 0) {
            ipageNumber = 1;
        }
        if ((inperpage > 0) && (ipageNumber > 0)) {
            start = (ipageNumber - 1) * inperpage;
            end = Math.min(num, start + inperpage);
        }
        Query query = getQuery((String)word, score, type, operation);
        if (query == null) {
            log.error("cannot create query!");
            return ret;
        }
        log.debug(query.toString());
        IndexSearcher searcher = null;
        Filter filter = new QueryWrapperFilter(getFilter(dbname, collname, fieldname, type));
        try {
            searcher = getIndexSearcher(getRootPath() + Utils.FILE_SEPARATOR + path);
            if (searcher != null) {
                // Hits arrive in score order; the loop skips those before start.
                ScoreDoc[] hits = searcher.search(query, filter, end).scoreDocs;
                for (int i = 0; i < hits.length; ++i) {
                    if (i >= start) {
                        Document doc = searcher.doc(hits[i].doc);
                        String docid = doc.get("docid");
                        String subid = doc.get("subid");
                        if (subid == null) {
                            subid = "0";
                        }
                        // Scores are keyed "path.docid". A docid hit more than once (several
                        // fields or subids) keeps the score of its last hit. It appears once in
                        // the result, so a page can hold fewer ids than nPerPage.
                        docs.put(path + "." + docid, hits[i].score);
                        if (!ret.contains(docid)) {
                            ret.add(docid);
                        }
                    }
                }
                log.debug("docid=" + ret);
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        } finally {
            cleanup(searcher);
        }
        query = null;
        return ret;
    }

    /**
     * Splits into several terms only for type "string" when a space occurs after the first
     * character. Each term is a SHOULD clause, "-" makes it MUST_NOT and "+" makes it MUST. For
     * example "+red -blue car" requires red, excludes blue and prefers car.
     */
    private Query getQuery(String word, float score, String type, String operation) {
        Query query = null;
        //多个关键字搜索功能
        if ((word.indexOf(" ") > 0) && type.equals("string")) {
            query = new BooleanQuery();
            List<String> words = Utils.changeStringToList(word, "\\s");
            for (String word1 : words) {
                if (word1.trim().length() == 0) {
                    continue;
                }
                BooleanClause.Occur occ = BooleanClause.Occur.SHOULD;
                if (word1.startsWith("-")) {
                    occ = BooleanClause.Occur.MUST_NOT;
                    word1 = word1.substring(1);
                } else if (word1.startsWith("+")) {
                    occ = BooleanClause.Occur.MUST;
                    word1 = word1.substring(1);
                }
                Query query1 = getSingleQuery(word1, score, type, operation);
                ((BooleanQuery)query).add(query1, occ);
            }
        } else {
            query = getSingleQuery(word, score, type, operation);
        }
        return query;
    }

    /**
     * For strings, "equal" builds an exact phrase and "startWith" a prefix query. Any other
     * operation gives a wildcard query, so "*" and "?" in the word act as wildcards. Numeric types
     * build ranges on "data": $lt, $lte, $gt and $gte give one-sided ranges, "between" two
     * inclusive values read from the word, and anything else an exact value. A type with no branch
     * returns null, which callers log as "cannot create query!".
     */
    private Query getSingleQuery(String word, float score, String type, String operation) {
        log.debug("============>keyword = " + word + ",type=" + type + ",operation=" + operation + ",score=" + score);
        Object o = null;
        if (type.equalsIgnoreCase("string")) {
            String word1 = word;
            if ("equal".equalsIgnoreCase(operation)) {
                o = new PhraseQuery();
                phraseBuilding( (PhraseQuery)o, word);
                // Only a positive score boosts the phrase; otherwise the default boost stays.
                if (score > 0) {
                    ( (PhraseQuery)o).setBoost(score);
                }
            } else if ("startWith".equalsIgnoreCase(operation)) {
                Term t = new Term("content", word);
                o = new PrefixQuery(t);
            } else {
                Term t = new Term("content", word1);
                o = new WildcardQuery(t);
            }
        } else if ("float".equals(type)) {
            if ("between".equalsIgnoreCase(operation)) {
                List<String> values = Utils.changeStringToList(word);
                o = NumericRangeQuery.newDoubleRange("data",  Double.parseDouble(values.get(0)),
                        Double.parseDouble(values.get(1)), true, true);
            } else {
                double val = Double.parseDouble(word);
                if ("$lte".equals(operation)) {
                    // The extremes of the numeric type stand in for an open bound on the side the
                    // operation leaves free.
                    o = NumericRangeQuery.newDoubleRange("data", -Double.MAX_VALUE, val, false, true);
                } else if ("$lt".equals(operation)) {
                    o = NumericRangeQuery.newDoubleRange("data", -Double.MAX_VALUE, val, false, false);
                } else if ("$gte".equals(operation)) {
                    o = NumericRangeQuery.newDoubleRange("data", val, Double.MAX_VALUE, true, false);
                } else if ("$gt".equals(operation)) {
                    o = NumericRangeQuery.newDoubleRange("data", val, Double.MAX_VALUE, false, false);
                } else {
                    o = NumericRangeQuery.newDoubleRange("data", val, val, true, true);
                }
            }
        } else if ("int".equals(type)) {
            if ("between".equalsIgnoreCase(operation)) {
                List<String> values = Utils.changeStringToList(word);
                o = NumericRangeQuery.newIntRange("data", Integer.parseInt(values.get(0)), Integer.parseInt(values.get(1)), true, true);
            } else {
                int val = Integer.parseInt(word);
                if ("$lte".equals(operation)) {
                    o = NumericRangeQuery.newIntRange("data", Integer.MIN_VALUE, val, true, true);
                } else if ("$lt".equals(operation)) {
                    o = NumericRangeQuery.newIntRange("data", Integer.MIN_VALUE, val, true, false);
                } else if ("$gte".equals(operation)) {
                    o = NumericRangeQuery.newIntRange("data", val, Integer.MAX_VALUE, true, true);
                } else if ("$gt".equals(operation)) {
                    o = NumericRangeQuery.newIntRange("data", val, Integer.MAX_VALUE, false, true);
                } else {
                    o = NumericRangeQuery.newIntRange("data", val, val, true, true);
                }
            }
        } else if ("long".equals(type)) {
            if ("between".equalsIgnoreCase(operation)) {
                List<String> values = Utils.changeStringToList(word);
                o = NumericRangeQuery.newLongRange("data", Long.parseLong(values.get(0)), Long.parseLong(values.get(1)), true, true);
            } else {
                long val = Long.parseLong(word);
                if ("$lte".equals(operation)) {
                    o = NumericRangeQuery.newLongRange("data", Long.MIN_VALUE, val, false, true);
                } else if ("$lt".equals(operation)) {
                    o = NumericRangeQuery.newLongRange("data", Long.MIN_VALUE, val, false, false);
                } else if ("$gte".equals(operation)){
                    o = NumericRangeQuery.newLongRange("data", val, Long.MAX_VALUE, true, false);
                } else if ("$gt".equals(operation)) {
                    o = NumericRangeQuery.newLongRange("data", val, Long.MAX_VALUE, false, false);
                } else {
                    o = NumericRangeQuery.newLongRange("data", val, val, true, true);
                }
            }
        } else if ("datetime".equals(type)) {
            // Dates were indexed as SDF strings in "content", so date ranges are term ranges on
            // formatted strings. These two strings serve as the open ends of one-sided ranges.
            // "before" and "after" are aliases for $lte and $gte.
            String maxval = "9999-99-99 99:99:99.999";
            String minval = "0000-00-00 00:00:00.0";
            if ("between".equalsIgnoreCase(operation)) {
                List<String> values = Utils.changeStringToList(word);
                Date val = DateUtils.getDate(values.get(0));
                Date val1 = DateUtils.getDate(values.get(1));
                // Both endpoints are parsed, reformatted with the same SDF as at index time, and
                // matched inclusively.
                o = new TermRangeQuery("content", Utils.getSDF().format(val), Utils.getSDF().format(val1), true, true);
            } else {
                Date val = DateUtils.getDate(word);
                if ("before".equalsIgnoreCase(operation) || "$lte".equals(operation)) {
                    o = new TermRangeQuery("content", minval, Utils.getSDF().format(val), false, true);
                } else if ("$lt".equals(operation)) {
                    o = new TermRangeQuery("content", minval, Utils.getSDF().format(val), false, false);
                } else if ("after".equalsIgnoreCase(operation) || "$gte".equals(operation)) {
                    o = new TermRangeQuery("content", Utils.getSDF().format(val), maxval, true, false);
                } else if ("$gt".equals(operation)) {
                    o = new TermRangeQuery("content", Utils.getSDF().format(val), maxval, false, false);
                } else {
                    o = new TermRangeQuery("content", Utils.getSDF().format(val), Utils.getSDF().format(val), true, true);
                }
            }
        }
        return (Query)o;
    }

    /**
     * Closes the reader as well as the searcher, because getIndexSearcher built the searcher on a
     * reader it opened itself. Close errors are only logged.
     */
    private void cleanup(IndexSearcher searcher) {
        if (searcher != null) {
            try {
                searcher.getIndexReader().close();
                searcher.close();

                searcher = null;
            } catch (Exception ex) {
                log.error(OriLog.logStack(ex));
            }
        }
    }

    /**
     * Returns null when the folder is missing or opening fails. The reader is opened read-only
     * after any stale lock is cleared.
     */
    private IndexSearcher getIndexSearcher(String sIndexFolder) {
        boolean hasIndex = false;
        IndexReader ir = null;
        IndexSearcher searcher = null;
        try {
            log.debug("getIndexSearcher(" + sIndexFolder + ")");
            repairIndex(sIndexFolder);
            File fil = new File(sIndexFolder);
            if (fil.exists() && fil.isDirectory()) {
                Directory fsDir = FSDirectory.open(new File(sIndexFolder));
                ir = IndexReader.open(fsDir, true);
                hasIndex = true;
            }
            if (hasIndex) {
                searcher = new IndexSearcher(ir);
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return searcher;
    }

    /**
     * Tokenizes the word with the same analyzer used at index time and adds each token as the next
     * term position. Slop 0 requires the tokens adjacent and in order; "big red car" matches only
     * that exact sequence.
     */
    private void phraseBuilding(PhraseQuery query, String sWord) {
        TokenStream result = new OpenAnalyzer().tokenStream("", new StringReader(sWord));
        try {
        //遍历所有的词汇单元
            for (boolean hasnext = result.incrementToken(); hasnext; hasnext = result.incrementToken()) {
                CharTermAttribute ta = result.getAttribute(CharTermAttribute.class);
                query.add(new Term("content", ta.toString()));
            }
        } catch (Exception e) {
            log.error(OriLog.logStack(e));
        }
        query.setSlop(0);
    }
    //加载索引目录时若存在write.lock，尝试还原索引
    private void repairIndex(String path) {
        // Opening and closing a LuceneBuilder writer deletes the leftover lock, then optimizes and
        // commits the index. If the lock cannot be deleted, no writer is opened and the close does
        // nothing.
        File write_lock  = new File(path + Utils.FILE_SEPARATOR+"write.lock");
        if(write_lock.exists()){
            LuceneBuilder build = new LuceneBuilder();
            build.createIndexWriter(path);
            build.closeIndexWriter();
            build = null;
        }
    }
}
