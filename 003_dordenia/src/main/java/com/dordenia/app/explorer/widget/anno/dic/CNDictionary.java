/*
 * Keeps a dictionary of word and part-of-speech entries spread over DIC_BLOCK_NUM WordTable
 * buckets, chosen by the first character of each word. preProcessing picks the bucket through
 * generateIndex and the loaded character mapping, and strips a mapped leading character so only
 * the remainder is stored. addItem, fakAddItem and find all go through it, so one word always
 * reaches the same bucket. The constructor loads the default file at once, and loadBinary and
 * saveBinary share one gzip layout holding the mapping, document count, next id and every
 * non-empty bucket.
 */
package com.dordenia.app.explorer.widget.anno.dic;

import com.dordenia.app.explorer.widget.anno.util.NlpCharacter;
import com.dordenia.app.explorer.widget.anno.util.NlpConverter;
import com.dordenia.app.explorer.widget.anno.util.NlpReader;
import com.dordenia.app.explorer.widget.anno.util.NlpString;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 一个词典操作类 负责操作用户词典
 */
@Deprecated
public class CNDictionary {

    /**
     * Number of buckets in wts; bucket indexes from generateIndex and from a loaded file select
     * one of this many tables.
     */
    public static final int DIC_BLOCK_NUM = 0x1a70;
    /**
     * One WordTable per bucket index, all created in init, so any index in range finds a table
     * without a null check.
     */
    ArrayList<WordTable> wts;
    /**
     * Entries found by find(String, String), keyed by id, so find(Token) can skip the bucket
     * search for a known word id.
     */
    Map<Integer, WordItem> cache;
    // unicode -> GBK 编码
    Map<Integer, Integer> mapping;
    List<String> storage;
    Set<String> dstorage;
    /**
     * Saved and loaded with the dictionary and stamped on each entry returned by find(Token).
     */
    long documentCount;
    /**
     * Next id for a new entry; starts at 1 and is replaced by the value stored in a loaded file,
     * so ids keep rising across save and load.
     */
    int wordid;
    /**
     * Target of saveBinary(): the default path until loadBinary opens another readable file.
     */
    String defaultfile;

    public CNDictionary() {
        init();
    }

    /**
     * Builds empty structures, then tries the default file; an unreadable file makes loadBinary
     * return false and read errors are swallowed, so the dictionary keeps whatever was read before
     * the error.
     */
    private void init() {
        // Clears old tables only when they already exist.
        if (wts != null) {
            wts.clear();
            wts = null;
            cache.clear();
            mapping.clear();
        }
        cache = new HashMap<>();
        mapping = new HashMap<>();
        storage = new ArrayList<>();
        dstorage = new HashSet<>();
        documentCount = 0;
        wordid = 1;
        wts = new ArrayList<>();
        for (int i = 0; i < DIC_BLOCK_NUM; i++) {
            wts.add(new WordTable());
        }
        defaultfile = "userdic/commonsense.dic";
        try {
            // IO 异常不处理
            loadBinary(defaultfile);
        } catch (ClassNotFoundException ex) {
        } catch (IOException ex) {
        }
    }

    public long getNDocumentCount() {
        return documentCount;
    }

    public void increaseNDocumentCount() {
        documentCount += 1;
    }

    public void setNDocumentCount(long documentCount) {
        this.documentCount = documentCount;
    }

    /**
     * A new word and part-of-speech pair gets df 1 and the next id; a pair already stored in the
     * bucket only has its df raised by one.
     */
    public void addItem(String sWord, String pos) {
        InternalWord pre = preProcessing(sWord);
        WordTable tbl = wts.get(pre.getIndex());
        WordItem q = new WordItem(pre.getRes(), pos);
        q.setWord(pre.getRes());
        WordItem r = tbl.find(q);
        if (null == r) {
            q.setDf(1);
            q.setId(wordid++);
            tbl.addWord(q);
        } else {
            r.addDf();
        }
    }

    /**
     * Stores the passed item itself, so its word is overwritten with the stripped remainder; if a
     * match exists, only the match's df changes.
     */
    public void addItem(WordItem itm) {
        InternalWord pre = preProcessing(itm.getWord());
        WordTable tbl = wts.get(pre.getIndex());
        itm.setWord(pre.getRes());
        WordItem r = tbl.find(itm);
        if (null == r) {
            itm.setDf(1);
            itm.setId(wordid++);
            tbl.addWord(itm);
        } else {
            r.addDf();
        }
    }

    /**
     * Like addItem(WordItem) but returns an id. Example: with wordid 5 a new word gets id 5 and
     * wordid becomes 6; adding it again returns 5 and raises its df to 2.
     */
    public int fakAddItem(WordItem itm) {
        InternalWord pre = preProcessing(itm.getWord());
        WordTable tbl = wts.get(pre.getIndex());
        itm.setWord(pre.getRes());
        WordItem r = tbl.find(itm);
        if (null == r) {
            itm.setDf(1);
            itm.setId(wordid++);
            tbl.addWord(itm);
            return itm.getId();
        } else {
            r.addDf();
            return r.getId();
        }
    }

    /**
     * A hit is cached by its id; a miss returns null and caches nothing.
     */
    public WordItem find(String sWord, String pos) {
        InternalWord pre = preProcessing(sWord);
        WordTable tbl = wts.get(pre.getIndex());
        WordItem ret = tbl.find(new WordItem(pre.getRes(), pos));
        if (ret != null) {
            cache.put(ret.getId(), ret);
        }
        return ret;
    }

    /**
     * Tries the id cache first, then searches by word and part of speech; a hit gets the current
     * document count so the caller sees it next to the entry's df.
     */
    public WordItem find(Token token) {
        WordItem ret = null;
        int wid = token.getWordid();
        if (cache.containsKey(wid)) {
            ret = cache.get(wid);
        } else {
            ret = find(token.getWord(), token.getPos());
        }
        if (ret != null) {
            ret.setNdocnum(documentCount);
        }
        return ret;
    }

    /**
     * Gives the bucket index and the string stored there. Null or empty input, or input that
     * NlpString.removeSpace empties, gives null. A Chinese first character found in the mapping
     * gives its generated index and is dropped, so a one-character word is stored as an empty
     * string; any other word goes to 0xeab and is kept whole.
     */
    protected InternalWord preProcessing(String word) {
        InternalWord result = null;
        if (word != null && word.length() > 0) {
            word = NlpString.removeSpace(word);
            int len = word.length();
            int end = len - 1;
            int begin = 0;
            if (begin > end) {
                return null;
            }
            result = new InternalWord();
            result.setWord(word);
            char fchar = word.charAt(0);
            if (NlpCharacter.isChineseCharacter(fchar)) {
                int index = generateIndex(fchar);
                result.setIndex(index);
                if (word != null) {
                    result.setRes(word.length() > 1 ? word.substring(1) : "");
                }
                // 索引 3755 视为非中文字符, 保留完整的词
                if (index == 0xeab) {
                    result.setRes(word);
                }
            } else {
                result.setIndex(0xeab);
                result.setRes(word);
            }
        }
        return result;
    }

    /**
     * 将 unicode 转换为 GBK 并生成索引项
     */
    protected int generateIndex(char fchar) {
        int id = -1;
        int ucode = (int) fchar;
        if (mapping.containsKey(ucode)) {
            int gbkcode = mapping.get(ucode);
            // The two GBK bytes become a position in rows of 94. Example: code 0xB1A2 gives high
            // 177 and low 162, so id = (177 - 176) * 94 + (162 - 161) = 95.
            short highv = (short) ((gbkcode & 0xff00) >> 8);
            short lowv = (short) (gbkcode & 0xff);
            id = (highv - 176) * 94 + (lowv - 161);
        } else {
            // Unmapped characters share the bucket preProcessing treats as non-Chinese.
            id = 0x0eab;
        }
        return id;
    }

    /**
     * 将二进制数据读入到系统内存中
     */
    public boolean loadBinary(String filename) throws ClassNotFoundException, IOException {
        // acquire mapping file
        File file = new File(filename);
        // An unreadable file changes nothing; a readable one becomes the default target even if
        // reading it later fails.
        if (!file.canRead()) return false;
        defaultfile = filename;
        FileInputStream fis = new FileInputStream(file);
        try {
            GZIPInputStream gis = new GZIPInputStream(fis);
            DataInputStream in = new DataInputStream(new BufferedInputStream(gis));
            // Layout: mapping size (4 bytes), key and value pairs (4 + 4 each), document count
            // (8), next id (4), number of filled buckets (4); per bucket its index (4) and entry
            // count (4); per entry id (4), word length and UTF-8 bytes, part-of-speech length and
            // bytes, handle (4) and df (8).
            int size = NlpConverter.bytes2int(NlpReader.readBytes(in, 4), false);
            for (int ind = 0; ind < size; ind++) {
                Integer key = NlpConverter.bytes2int(NlpReader.readBytes(in, 4), false);
                Integer value = NlpConverter.bytes2int(NlpReader.readBytes(in, 4), false);
                // Pairs are put into the existing mapping, so a key already present takes the
                // file's value.
                mapping.put(key, value);
            }
            // Document count and next id replace the current values rather than adding to them.
            documentCount = NlpConverter.bytes2long(NlpReader.readBytes(in, 8), false);
            wordid = NlpConverter.bytes2int(NlpReader.readBytes(in, 4), false);

            int i;
            int count;
            int fillcount = NlpConverter.bytes2int(NlpReader.readBytes(in, 4), false);
            byte[] blk;
            for (int ind = 0; ind < fillcount; ind++) {
                blk = NlpReader.readBytes(in, 4);
                // A null bucket index ends bucket reading early and the load still returns true.
                if (null == blk) {
                    break;
                }
                i = NlpConverter.bytes2int(blk, false);
                count = NlpConverter.bytes2int(NlpReader.readBytes(in, 4), false);
                WordItem[] wis = new WordItem[count];
                for (int j = 0; j < count; j++) {
                    WordItem wi = new WordItem();
                    int id = NlpConverter.bytes2int(NlpReader.readBytes(in, 4), false);
                    wi.setId(id);
                    int len = NlpConverter.bytes2int(NlpReader.readBytes(in, 4), false);
                    byte[] bwords = NlpReader.readBytes(in, len);
                    String words = new String(bwords, "utf-8");
                    wi.setWord(words);
                    len = NlpConverter.bytes2int(NlpReader.readBytes(in, 4), false);
                    byte[] bpos = NlpReader.readBytes(in, len);
                    String pos = new String(bpos, "utf-8");
                    wi.setPos(pos);
                    int handle = NlpConverter.bytes2int(NlpReader.readBytes(in, 4), false);
                    wi.setHandle(handle);
                    long df = NlpConverter.bytes2long(NlpReader.readBytes(in, 8), false);
                    wi.setDf(df);
                    wis[j] = wi;
                }
                // Entries are inserted into what the bucket already holds, keeping it sorted;
                // their words are stripped remainders whose first character the bucket index
                // stands for.
                wts.get(i).setWords(wis);
            }
            in.close();
            return true;
        } finally {
            fis.close();
        }
    }

    /**
     * @param sWord 需要判断的词，默认词性为 n (名词)
     * @return 词条的 handle 值, 不拥有该词条时为 -1
     */
    public int isExisting(String sWord) {
        // Returns the stored handle, so a found entry whose handle was never set gives 0, not -1.
        int result = -1;
        WordItem ret = find(sWord, "n");
        if (ret != null) {
            result = ret.getHandle();
        }
        return result;
    }

    /**
     * @param sWord 词
     * @param pos   词性
     * @return 1: 拥有此词条 -1: 不拥有该词条
     */
    public int isExisting(String sWord, String pos) {
        int result = -1;
        WordItem ret = find(sWord, pos);
        if (ret != null) {
            result = 1;
        }
        return result;
    }

    /**
     * 将词典保存到默认文件
     */
    public boolean saveBinary() throws IOException {
        // A null or blank default path writes nothing and returns false.
        if (defaultfile != null && !defaultfile.trim().isEmpty()) {
            return saveBinary(defaultfile);
        }
        return false;
    }

    /**
     * 将词典以二进制形式写入文件, 格式与 loadBinary 相同
     */
    public boolean saveBinary(String filename) throws IOException {
        File file = new File(filename);
        // Writing goes to a sibling .tmp file, so the target is replaced only after the whole
        // dictionary is written.
        File tmp = new File(filename + ".tmp");
        boolean done = false;
        DataOutputStream dout = new DataOutputStream(new FileOutputStream(tmp));
        try {
            // Fields go out in the order loadBinary reads them; the HashMap order of the mapping
            // does not matter since loading just puts each pair.
            GZIPOutputStream out = new GZIPOutputStream(dout);
            int size = mapping.size();
            out.write(NlpConverter.int2bytes(size, false));
            Iterator<Integer> iter = mapping.keySet().iterator();
            while (iter.hasNext()) {
                Integer key = iter.next();
                Integer value = mapping.get(key);
                out.write(NlpConverter.int2bytes(key.intValue(), false));
                out.write(NlpConverter.int2bytes(value.intValue(), false));
            }
            out.write(NlpConverter.long2bytes(documentCount, false));
            out.write(NlpConverter.int2bytes(wordid, false));
            // Empty buckets are skipped, so the reader needs the number of bucket records up
            // front.
            int fillcount = 0;
            for (int i = 0; i < DIC_BLOCK_NUM; i++) {
                if (wts.get(i).getCount() > 0) {
                    fillcount++;
                }
            }
            out.write(NlpConverter.int2bytes(fillcount, false));
            for (int i = 0; i < DIC_BLOCK_NUM; i++) {
                if (wts.get(i).getCount() > 0) {
                    out.write(NlpConverter.int2bytes(i, false));
                    out.write(NlpConverter.int2bytes(wts.get(i).getCount(), false));
                    for (int j = 0; j < wts.get(i).getCount(); j++) {
                        // Entries go out in each bucket's sorted order.
                        WordItem wi = wts.get(i).getWords().getData().get(j);
                        out.write(NlpConverter.int2bytes(wi.getId(), false));
                        byte[] bwords = wi.getWord().getBytes("utf-8");
                        int len = bwords.length;
                        out.write(NlpConverter.int2bytes(len, false));
                        out.write(bwords);
                        byte[] bpos = wi.getPos().getBytes("utf-8");
                        len = bpos.length;
                        out.write(NlpConverter.int2bytes(len, false));
                        out.write(bpos);
                        out.write(NlpConverter.int2bytes(wi.getHandle(), false));
                        out.write(NlpConverter.long2bytes(wi.getDf(), false));
                    }
                }
            }
            // Finishing and closing the gzip stream also closes the file stream under it.
            out.finish();
            out.close();
            done = true;
        } finally {
            // If writing threw, the temporary file is closed and removed and the exception reaches
            // the caller.
            if (!done) {
                dout.close();
                tmp.delete();
            }
        }
        // If renaming over the target fails, the target is deleted and the rename retried; if that
        // fails too, the temporary file is removed and an IOException thrown, so true comes back
        // only after a rename succeeded.
        if (!tmp.renameTo(file) && !(file.delete() && tmp.renameTo(file))) {
            tmp.delete();
            throw new IOException("cannot replace " + filename);
        }
        return true;
    }
}
