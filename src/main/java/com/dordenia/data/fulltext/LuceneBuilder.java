/*
 * Indexes field values of database records into a Lucene index folder and removes them again. A
 * caller opens the writer with createIndexWriter, then calls addDocument and deleteDocument, then
 * calls closeIndexWriter to optimize and commit. The writer field is the shared state: add and
 * delete only log an error while it is null. addDocument decrypts the content, turns binary data
 * into text through a converter (fetching the file by id through SQLService when needed), and
 * stores the record keys as untokenized fields so deleteDocument and LuceneSearcher can match them
 * with exact term queries.
 */
package com.dordenia.data.fulltext;

import com.dordenia.data.service.SQLService;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.object.StreamData;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.ObjectUtils;
import com.dordenia.platform.util.SecurityUtils;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.convertor.Convertor;
import com.dordenia.platform.util.file.FileExchange;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.apache.log4j.Logger;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.NumericField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.MMapDirectory;
import org.apache.lucene.util.Version;

public class LuceneBuilder extends FullTextBuilder {
    /**
     * Null until createIndexWriter succeeds, and null again after closeIndexWriter closes it
     * successfully.
     */
    private IndexWriter writer = null;
    private String sIndexFolder = null;
    /**
     * Shared service object; getFileData sets the data key on it before each command it runs.
     */
    private SQLService sqlservice = SQLService.getDao();
    Logger log = OriLog.getLogger(this .getClass());
    @Override
    public void createIndexWriter(String _sIndexFolder) {
        try {
            // A leftover write.lock is deleted before opening. If it exists and cannot be deleted,
            // the method returns and leaves the writer field as it was. LuceneSearcher.repairIndex
            // relies on this step to clear a stale lock.
            File write_lock = new File(_sIndexFolder + Utils.FILE_SEPARATOR + "write.lock");
            if (write_lock.exists() && !write_lock.delete()) {
                return;
            }
            this .sIndexFolder = _sIndexFolder;
            File flindex = new File(sIndexFolder);
            // OpenAnalyzer splits only on whitespace; LuceneSearcher uses the same analyzer to
            // build phrase queries, so indexed tokens and query tokens agree.
            IndexWriterConfig conf = new IndexWriterConfig(Version.LUCENE_31, new OpenAnalyzer());
            // Creates a new index in an empty folder, otherwise appends to the documents already
            // there.
            conf.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
            writer = new IndexWriter(new MMapDirectory(flindex), conf);
        } catch (IOException ex) {
            // The failure is only logged, so a null writer later makes add and delete log "not
            // create index builder!".
            log.error(OriLog.logStack(ex));
        }
    }

    /**
     * Optimizes and closes the writer, which makes buffered adds and deletes visible to readers.
     * The writer is closed even when optimize fails. The field is cleared once close succeeds,
     * so if close throws it still holds the failed writer.
     */
    @Override
    public void closeIndexWriter() {
        log.debug("===============>closeIndexWriter(" + this.sIndexFolder + ")");
        if (this.writer == null) {
            return;
        }
        try {
            try {
                this.writer.optimize();
            } finally {
                this.writer.close();
                this.writer = null;
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
    }

    /**
     * Asks the SQL service to copy a stored binary into the file-exchange cache, then reads it
     * back by filename. Any returncode other than 1 yields null, and the caller then keeps the id
     * bytes as content.
     */
    private StreamData getFileData(String dbname, String filename, String datakey) throws Exception {
        sqlservice.setDataKey(datakey);
        String sql = "getbinary " + filename + " from " + dbname + " to cache";
        JSONObject ret = sqlservice.execute(sql);
        if (ret.getInt("returncode") != 1) {
            return null;
        }
        return FileExchange.getInstance().getContextVariable(filename, true);
    }

    /**
     * Each value becomes one Lucene document holding the six key fields plus either "content"
     * (text and dates) or "data" (int, float, long). Any exception is logged and swallowed, so a
     * failed value is simply left out of the index.
     */
    @Override
    public void addDocument(String dbname,
            String collname,
            String fieldname,
            String docid,
            String subid,
            Object content,
            String datakey) {
        try {
            if (content == null) {
                return;
            }
            String content1 = null;
            if (datakey != null) {
                // The data key arrives encrypted and Base64-encoded. It is decoded once here and
                // then used both to decrypt the content and to fetch files.
                datakey = SecurityUtils.decryptBase64(datakey, "fulltext_process");
            }
            // Defaults suit free text: tokenized and not stored. Non-text values switch to
            // untokenized and stored, so exact and range matches compare the whole value.
            Field.Index contenttype = Field.Index.ANALYZED;
            Field.Store contentstore = Field.Store.NO;
            String type = ObjectUtils.getType(content);
            if (content instanceof byte[]) {
                content = SecurityUtils.decrypt((byte[] )content, datakey);
                // Decryption may yield a non-byte value, so the type is taken again and the
                // branches below mirror the ones for plain content.
                type = ObjectUtils.getType(content);
                if (content instanceof byte[]) {
                    String filename = null;
                    String application = "txt";
                    // Binary input is indexed as converter text, so its type is recorded as
                    // "string".
                    type = "string";
                    // Bytes that form an object id are a filename: the application comes from the
                    // name and the bytes from the stored file. If the fetch fails, the id bytes
                    // themselves go to the converter.
                    if (Utils.isObjectId((byte[] )content)) {
                        filename = new String((byte[] )content);
                        application = Utils.getApplication(filename);
                        StreamData sd = getFileData(dbname, filename, datakey);
                        if (sd != null) {
                            content = sd.getData();
                        }
                    } else {
                        application = FileUtils.getApplication((byte[] )content);
                    }
                    Convertor convertor = FullTextConfig.getConvertor(application);
                    // With no converter for the application, content1 stays null and the empty
                    // check below skips the value.
                    if (convertor != null) {
                        content1 = convertor.getTextData((byte[] )content);
                    } else {
                        content1 = null;
                    }
                } else if (content instanceof String) {
                    content1 = (String)content;
                } else {
                    contenttype = Field.Index.NOT_ANALYZED;
                    contentstore = Field.Store.YES;
                    // Dates are formatted with the shared SDF so that LuceneSearcher's
                    // TermRangeQuery on "content" compares the same string form.
                    if (type.equals("datetime")) {
                        content1 = Utils.getSDF().format( (Date)content);
                    } else {
                        content1 = content.toString();
                    }
                }
            } else if (content instanceof String) {
                content1 = (String)content;
            } else {
                contenttype = Field.Index.NOT_ANALYZED;
                contentstore = Field.Store.YES;
                if (type.equals("datetime")) {
                    content1 = Utils.getSDF().format( (Date)content);
                } else {
                    content1 = content.toString();
                }
            }
            // Nothing is indexed for null or empty text, including binary data that yielded no
            // text.
            if (content1 == null || content1.length() == 0) {
                log.debug("cannot fetch file fulltext data.");
                return;
            }
            log.debug("content=" + content1 + "\ncontenttype = " + contenttype);
            Document doc = new Document();
            if (subid == null) {
                // A null subid is stored as "0", so deleteDocument with subid "0" also removes
                // such entries.
                subid = "0";
            }
            // Key fields are stored untokenized so that exact TermQuery clauses in deleteDocument
            // and in LuceneSearcher.getFilter match them; "type" is what the searcher filters on.
            doc.add(new Field("dbname", dbname, Field.Store.YES, Field.Index.NOT_ANALYZED));
            doc.add(new Field("cname", collname, Field.Store.YES, Field.Index.NOT_ANALYZED));
            doc.add(new Field("fname", fieldname, Field.Store.YES, Field.Index.NOT_ANALYZED));
            doc.add(new Field("type", type, Field.Store.YES, Field.Index.NOT_ANALYZED));
            doc.add(new Field("docid", docid, Field.Store.YES, Field.Index.NOT_ANALYZED));
            doc.add(new Field("subid", subid, Field.Store.YES, Field.Index.NOT_ANALYZED));
            // Numbers round-trip through their string form into the indexed NumericField "data",
            // which LuceneSearcher's NumericRangeQuery targets. For example an int 42 becomes
            // "42", then setIntValue(42). Float values are held as double. Text that does not
            // parse throws, and the value is skipped.
            if (type.equals("int") || type.equals("float") || type.equals("long")) {
                NumericField f = new NumericField("data", contentstore, true);
                if (type.equals("int")) {
                    f.setIntValue(new Integer(content1));
                } else if (type.equals("long")) {
                    f.setLongValue(new Long(content1));
                } else {
                    f.setDoubleValue(new Double(content1));
                }
                doc.add(f);
            } else {
                // Strings, converted file text and formatted dates all go into "content".
                doc.add(new Field("content", content1, contentstore, contenttype));
            }
            if (this .writer != null) {
                // Added documents become visible to new readers once the writer commits, as
                // closeIndexWriter does.
                this .writer.addDocument(doc);
                log.debug("add document!");
            } else {
                log.error("not create index builder!");
            }
        } catch (Exception ex) {
            log.error("add document is error!");
            log.error(OriLog.logStack(ex));
        }
    }

    /**
     * Deletes every document matching all non-null arguments; each null argument widens the match.
     * For example dbname "a", docid "7" and the rest null removes docid 7 of database a in every
     * collection, field and subid.
     */
    @Override
    public void deleteDocument(String dbname, String collname, String fieldname, String docid, String subid) {
        try {
            if (this .writer != null) {
                BooleanQuery filter = new BooleanQuery();
                if (dbname != null) {
                    filter.add(new TermQuery(new Term("dbname", dbname)), BooleanClause.Occur.MUST);
                }
                if (collname != null) {
                    filter.add(new TermQuery(new Term("cname", collname)), BooleanClause.Occur.MUST);
                }
                if (fieldname != null) {
                    filter.add(new TermQuery(new Term("fname", fieldname)), BooleanClause.Occur.MUST);
                }

                if (docid != null) {
                    filter.add(new TermQuery(new Term("docid", docid)), BooleanClause.Occur.MUST);
                }
                if (subid != null) {
                    filter.add(new TermQuery(new Term("subid", subid)), BooleanClause.Occur.MUST);
                }
                // Like adds, deletes take effect for readers after the writer commits.
                log.debug("delete filter = " + filter.toString());
                this .writer.deleteDocuments(filter);
            } else {
                log.error("not create index builder!");
            }
        } catch (Exception ex) {
            log.error("delete document is error!");
            log.error(OriLog.logStack(ex));
        }
    }
}
