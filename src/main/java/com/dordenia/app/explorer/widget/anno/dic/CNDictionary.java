/*
 * Keeps a word dictionary in memory and saves it as a gzip-compressed binary file. Words are split
 * into 6768 WordTable buckets, chosen by each word's first character through a char-to-code
 * mapping; the rest of the word is stored as the key. Adding a word either inserts a new item with
 * the next id and a df of 1, or raises the df of the matching item. find caches hits by id so
 * later Token lookups can skip the bucket search. Construction resets all state and tries to load
 * "userdic/commonsense.dic", which also supplies the mapping; without that file every word lands
 * in bucket 3755.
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

@Deprecated
public class CNDictionary {
    public static final int DIC_BLOCK_NUM = 6768;//基本汉字数量

    ArrayList<WordTable> wts;//wt用于保存词语表
    /**
     * Maps ids to items. It is filled only by find(String, String), so a token's id is found here
     * only after its word has been looked up once.
     */
    Map<Integer, WordItem> cache;
    /**
     * Maps char codes to the codes used for bucket numbering. It is filled only by readBinary and
     * written back by writeBinary.
     */
    Map<Integer, Integer> mapping;

    long documentCount;
    /**
     * Holds the next id to hand out. It starts at 1 and is saved with the file, so ids keep
     * increasing across loads.
     */
    int wordid;

    /**
     * Holds the path used by saveBinary(); each file that loadBinary can read replaces it.
     */
    String defaultfile;

    List<String> storage;
    Set<String> dstorage;

    public CNDictionary() {
        init();
    }

    /**
     * Drops any previous tables and caches and rebuilds empty state before loading, so a load
     * always starts from an empty mapping and empty buckets. A failed load is ignored and keeps
     * whatever was read before the failure.
     */
    private void init() {
        if (wts != null) {
            wts.clear();
            wts = null;
            cache.clear();
            mapping.clear();
        }
        cache = new HashMap<Integer, WordItem>();
        mapping = new HashMap<Integer, Integer>();
        storage = new ArrayList<String>();
        dstorage = new HashSet<String>();
        documentCount = 0;
        wordid = 1;
        wts = new ArrayList<WordTable>();
        for (int i = 0; i < DIC_BLOCK_NUM; i++) {
            wts.add(new WordTable());
        }

        defaultfile = "userdic/commonsense.dic";
        try {
            loadBinary(defaultfile);
        } catch (ClassNotFoundException | IOException e) {//加载失败时忽略
        }
    }

    public long getNDocumentCount() {
        return documentCount;
    }

    public void increaseNDocumentCount() {
        ++documentCount;
    }

    public void setNDocumentCount(long documentCount) {
        this.documentCount = documentCount;
    }

    /**
     * Items match on stored remainder and pos. A new word gets df 1 and the next id; a repeated
     * word only has its df raised.
     */
    public void addItem(String sWord, String pos) {
        //插入到wordtable中
        WordItem q;
        InternalWord pre = preProcessing(sWord);
        WordTable tbl = wts.get(pre.getIndex());
        q = new WordItem(pre.getRes(), pos);
        q.setWord(pre.getRes());
        WordItem r = tbl.find(q);
        if (r == null) {//插入
            q.setDf(1);
            q.setId(wordid);
            ++wordid;
            tbl.addWord(q);
        } else {
            r.addDf();
        }
    }

    /**
     * Works like the string form but stores the given item itself, after overwriting its word with
     * the remainder computed by preProcessing.
     */
    public void addItem(WordItem itm) {
        InternalWord pre = preProcessing(itm.getWord());
        WordTable tbl = wts.get(pre.getIndex());
        itm.setWord(pre.getRes());
        WordItem r = tbl.find(itm);
        if (r == null) {
            itm.setDf(1);
            itm.setId(wordid);
            ++wordid;

            tbl.addWord(itm);
        } else {
            r.addDf();
        }
    }

    /**
     * Works like addItem(WordItem) but returns the id of the inserted or matched item.
     */
    public int fakAddItem(WordItem itm) {
        InternalWord pre = preProcessing(itm.getWord());
        WordTable tbl = wts.get(pre.getIndex());
        itm.setWord(pre.getRes());
        WordItem r = tbl.find(itm);
        if (r == null) {
            itm.setDf(1);
            itm.setId(wordid);
            ++wordid;
            tbl.addWord(itm);
            return itm.getId();
        } else {
            r.addDf();
            return r.getId();
        }
    }

    /**
     * Caches each hit by id so find(Token) can use it.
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
     * Uses the cache when the token's id has been seen before, and otherwise searches by word and
     * pos. The result is stamped with the current document count.
     */
    public WordItem find(Token token) {
        WordItem ret = null;
        int wid = token.getWordid();
        if (cache.containsKey(wid)) {
            ret = cache.get(wid);
        } else {
            ret = find(token.getWord(), token.getPos());
        }
        if (ret != null) ret.setNdocnum(documentCount);
        return ret;
    }

    //返回预处理之后的词
    protected InternalWord preProcessing(String word) {
        // Returns null for null, empty or all-space input. Only the first char is examined,
        // because the loop breaks after one pass. For example, a two-char Chinese word whose first
        // char maps to bucket k gets index k with the second char as remainder, and a single
        // mapped char gets an empty remainder. A Latin word such as "abc", or a Chinese word whose
        // first char is unmapped, goes to bucket 3755 as a whole.
        InternalWord result = null;
        int begin, end, len;

        if (word == null || word.length() <= 0)
            return result;
        word = NlpString.removeSpace(word);//移除空格符

        len = word.length();
        begin = 0;
        end = len - 1;
        if (begin > end) return null;

        for (int i = begin; i <= end; ++i) {
            //汉语基本都是以一个字作为一个单位
            result = new InternalWord();
            result.setWord(word);

            char fchar = word.charAt(i);
            int index;

            if (NlpCharacter.isChineseCharacter(fchar)) {
                index = generateIndex(fchar);
                result.setIndex(index);
                if (word != null) {
                    result.setRes(word.length() > 1 ? word.substring(1) : "");
                }
                if (index == 3755) {//不是基本的汉字，直接当做是英文单词
                    result.setRes(word);
                }
            } else {//英文和数字统一置为3755
                result.setIndex(3755);
                result.setRes(word);
            }
            break;
        }

        return result;
    }

    /**
     * For example, a code of 0xB0A1 gives (0xB0-0xB0)*94 + (0xA1-0xA1) = 0, and 0xB1A2 gives 94 +
     * 1 = 95. Chars absent from mapping get 3755.
     */
    protected int generateIndex(char fchar) {
        int id = -1;
        int ucode = fchar;

        //防御性编码
        if (mapping.containsKey(ucode)) {
            int gbkcode = mapping.get(ucode);
            short highv = (short) ((gbkcode & 0xff00) >> 8);
            short lowv = (short) (gbkcode & 0xff);
            id = (highv - 0xb0) * 94 + (lowv - 0xa1);
        } else {
            id = 3755;
        }
        return id;
    }

    /*
     * 对实际存储进行二进制压缩，使用GZIPInputStream、GZIPOutputStream、DataOutputStream、DataInputStream
     */
    public boolean loadBinary(String filename) throws ClassNotFoundException, IOException {
        // An unreadable path returns false without touching state or the save path. A readable
        // path becomes the save target even if reading then fails.
        File file = new File(filename);
        if (!file.canRead()) {
            return false;
        } else {
            defaultfile = filename;
        }
        FileInputStream fis = new FileInputStream(file);
        try {
            return readBinary(new DataInputStream(new BufferedInputStream(new GZIPInputStream(fis))));
        } finally {
            fis.close();
        }
    }

    /**
     * Reads, in order: the mapping count and its key/value pairs, an 8-byte document count, a
     * 4-byte next id and the number of filled buckets. Then, for each bucket, it reads its index
     * and item count, and for each item the id, the UTF-8 word length and bytes, the UTF-8 pos
     * length and bytes, the handle and an 8-byte df. This must match writeBinary field for field.
     */
    private boolean readBinary(DataInputStream in) throws IOException {

        int size = NlpConverter.bytes2int(NlpReader.readBytes(in, 4), false);
        for (int ind = 0; ind < size; ++ind) {
            Integer key = NlpConverter.bytes2int(NlpReader.readBytes(in, 4), false);
            Integer value = NlpConverter.bytes2int(NlpReader.readBytes(in, 4), false);
            mapping.put(key, value);
        }

        documentCount = NlpConverter.bytes2long(NlpReader.readBytes(in, 8), false);
        wordid = NlpConverter.bytes2int(NlpReader.readBytes(in, 4), false);

        //读取单词表
        int fillcount = NlpConverter.bytes2int(NlpReader.readBytes(in, 4), false);//当前不为null的数量
        for (int ind = 0; ind < fillcount; ++ind) {
            byte[] blk = NlpReader.readBytes(in, 4);
            // A missing bucket index ends reading early and keeps the buckets read so far.
            if (blk == null) break;
            int i = NlpConverter.bytes2int(blk, false);

            int count = NlpConverter.bytes2int(NlpReader.readBytes(in, 4), false);
            WordItem[] wis = new WordItem[count];

            for (int j = 0; j < count; ++j) {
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
            // Replaces the bucket's words entirely with the stored array.
            wts.get(i).setWords(wis);
        }
        in.close();
        return true;
    }

    /**
     * Looks the word up with pos "n" and returns its handle, or -1 if it is absent.
     */
    public int isExisting(String sWord) {
        int result = -1;
        WordItem ret = find(sWord, "n");
        if (ret != null) {
            result = ret.getHandle();
        }
        return result;
    }

    /**
     * Returns 1 if the word exists with that pos, or -1 otherwise.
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
     * Saves to the last loaded path, or returns false if that path is blank.
     */
    public boolean saveBinary() throws IOException {
        if (defaultfile != null && !defaultfile.trim().isEmpty()) {
            return saveBinary(defaultfile);
        }
        return false;
    }

    public boolean saveBinary(String filename) throws IOException {
        File file = new File(filename);
        // Written to a temporary file first, so a failed save leaves the old file whole.
        File tmp = new File(filename + ".tmp");
        DataOutputStream dout = new DataOutputStream(new FileOutputStream(tmp));
        try {
            writeBinary(new GZIPOutputStream(dout));
        } catch (IOException | RuntimeException e) {
            dout.close();
            tmp.delete();
            throw e;
        }
        // File.renameTo can fail on some platforms when the target exists. The fallback deletes
        // the old file and tries again; if that also fails, the temp file is removed and an
        // IOException is thrown.
        if (!tmp.renameTo(file) && !(file.delete() && tmp.renameTo(file))) {
            tmp.delete();
            throw new IOException("cannot replace " + filename);
        }
        return true;
    }

    private void writeBinary(GZIPOutputStream out) throws IOException {

        int size = mapping.size();

        out.write(NlpConverter.int2bytes(size, false));
        for (Iterator<Integer> iter = mapping.keySet().iterator(); iter.hasNext(); ) {
            Integer key = iter.next();
            Integer value = mapping.get(key);

            out.write(NlpConverter.int2bytes(key, false));
            out.write(NlpConverter.int2bytes(value, false));
        }

        out.write(NlpConverter.long2bytes(documentCount, false));
        out.write(NlpConverter.int2bytes(wordid, false));

        //输出字表
        int fillcount = 0;
        // Filled buckets are counted in a first pass because their number comes before them in the
        // file, and readBinary reads exactly that many.
        for (int i = 0; i < DIC_BLOCK_NUM; ++i) {
            if (wts.get(i).getCount() > 0)
                ++fillcount;
        }
        out.write(NlpConverter.int2bytes(fillcount, false));

        for (int i = 0; i < DIC_BLOCK_NUM; ++i) {
            if (wts.get(i).getCount() > 0) {
                out.write(NlpConverter.int2bytes(i, false));
                out.write(NlpConverter.int2bytes(wts.get(i).getCount(), false));

                for (int j = 0; j < wts.get(i).getCount(); ++j) {
                    WordItem wi = wts.get(i).getWords().getData().get(j);

                    out.write(NlpConverter.int2bytes(wi.getId(), false));

                    // Each length counts UTF-8 bytes. For example, one Chinese char takes 3 bytes,
                    // so a length in chars would throw readBinary out of alignment.
                    byte[] bwords = wi.getWord().getBytes("utf-8");
                    int len = bwords.length;//保存字节长度而不是字符串长度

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
        // finish writes the gzip trailer, and close also closes the underlying file stream before
        // saveBinary renames the temp file.
        out.finish();
        out.close();
    }
}
