/*
 * Runs a small SQL-like command language against MongoDB and reports each outcome as a JSONObject
 * carrying returncode and returnmsg. execute splits a batch with SQLUtils.sqlReader. It handles
 * administrative commands itself: set, get dbinfo or dbstatus, import, export, binary attachments,
 * sharding and sequence ids. Every other statement goes to execSQL, which handles drop and create
 * statements directly and turns insert, update, delete and select into XML through the parser
 * classes for DataManager, DataQuery or IndexManager. The instance holds state that later calls
 * read: the forwarding key datakey, the fetchfile mode, the map/reduce functions registered by
 * set, and an optional ServiceCallBack that receives progress percentages. save offers a direct
 * JSON path for inserting, updating and deleting records by id.
 */
package com.dordenia.data.database;

import com.dordenia.data.util.SQLUtils;
import com.dordenia.data.util.SystemInfo;
import com.dordenia.data.util.parser.ConditionParser;
import com.dordenia.data.util.parser.DeleteParser;
import com.dordenia.data.util.parser.InsertParser;
import com.dordenia.data.util.parser.SQLParser;
import com.dordenia.data.util.parser.SelectParser;
import com.dordenia.data.util.parser.UpdateParser;
import com.dordenia.platform.bus.ServiceCallBack;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.object.BinaryObject;
import com.dordenia.platform.object.GroupObject;
import com.dordenia.platform.object.StreamData;
import com.dordenia.platform.util.DateUtils;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.PatternUtils;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.file.FileExchange;
import com.dordenia.platform.util.log.OriLog;
import com.mongodb.BasicDBObject;
import com.mongodb.CommandResult;
import com.mongodb.DB;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.Mongo;
import com.mongodb.MongoException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.dom4j.Element;

/**
 * 数据库管理（建立表，索引，查询，修改，删除<br>
 * <br>
 *
 *
 */
public class SQLProcess {
    /**
     * 输出日志
     */
    Logger log = OriLog.getLogger(this.getClass());
    /**
     * 转发关键字
     */
    private String datakey = null;
    /**
     * 获取数据后，得到的信息是附件信息，只返回下载地址,true-返回完整数据，fale-返回附件路径
     */
    public String fetchfile = "false";
    /**
     * 返回函数
     */
    private ServiceCallBack callback = null;
    /**
     * 设置转发关键字
     *
     * @param datakey 关键字
     */
    public void setDataKey(String datakey) {
        // The key is passed to insertOrupdate, update, DataQuery.query, the index requests built
        // by managerIndex and the FileManager fetch and write calls. It can also be replaced at
        // run time by the statement "set datakey = <value>".
        this.datakey = datakey;
    }
    /**
     * 通过 set function(...) 定义的函数（map/reduce）
     */
    private HashMap<String, String> functions = new HashMap<>();

    /**
     * 设置返回函数
     *
     * @param call 返回函数
     */
    public void setCallBack(ServiceCallBack call) {
        // Only the private callback(double, String) helper reads this; while it stays null,
        // progress reports from execute, import, export and the other commands are skipped.
        this.callback = call;
    }
    /**
     * 每页的记录数
     */
    static int NPERPAGE = 1000;

    /**
     * 执行SQL语句
     *
     * @param sql
     * @return
     * @throws Exception
     */
    protected JSONObject execSQL(String sql) throws Exception {
        // Delegates with null page and perPage, which the parser receives unchanged through
        // setPage.
        return execSQL(sql, null, null);
    }

    /**
     * 执行SQL语句
     *
     * @param sql
     * @param perPage
     * @param page
     * @return
     * @throws Exception
     */
    protected JSONObject execSQL(String sql, Integer page, Integer perPage) throws Exception {
        // Passes no map or reduce function and the fixed fetchfile value "false" rather than the
        // instance field; only the select branch of execute and exportTableToFile call the
        // six-argument form with other values.
        return execSQL(sql, page, perPage, null, null, "false");
    }

    /**
     * 执行SQL语句
     *
     * @param sql sql语句
     * @param page 记录开始页
     * @param perPage 每页的记录数
     * @param map mapfunction
     * @param reduce reducefunction
     * @param fetchfile 附件处理方式 false-仅返回路径，true-返回数据
     * @return 结果json
     * @throws Exception 数据库执行异常
     */
    protected JSONObject execSQL(String sql, Integer page, Integer perPage, String map, String reduce, String fetchfile) throws Exception {

        // Dispatch order matters: drop and create statements are recognised by pattern first and
        // handled without a parser; the remaining statements pick a parser, and anything else gets
        // returncode -3 with the statement text.
        JSONObject ret = new JSONObject();

        sql = sql.trim();

        OriLog.getLogger(this.getClass()).debug("============>sql command = " + sql);

        // Example: "drop database shop;" places the name between "database" and the end of the
        // text, and dropDatabase strips the trailing semicolon itself.
        if (PatternUtils.isContains(sql, "\\s*(drop)\\s+(database)\\s+")) {//删除数据库
            String dbname = PatternUtils.getMatchedString("(\\s*database)(.+)($)", sql);
            return dropDatabase(dbname);
        }

        // The table text may carry a database prefix, as in "drop table shop.orders"; dropTable
        // splits it with SQLUtils.
        if (PatternUtils.isContains(sql, "\\s*(drop)\\s+(table)\\s+")) {//删除表
            String tbname = PatternUtils.getMatchedString("(\\s+table)(.+)($)", sql);
            return dropTable(tbname);
        }

        // Index statements share managerIndex, whose two flags choose remove or create and unique.
        // The plain create check does not match "create unique index ..." because "unique" sits
        // between the two keywords, so that form reaches the third check.
        if (PatternUtils.isContains(sql, "\\s*(drop)\\s+(index)\\s+")) {//删除索引
            return managerIndex(sql, false, false);
        }
        if (PatternUtils.isContains(sql, "\\s*(create)\\s+(index)\\s+")) {//创建索引
            return managerIndex(sql, true, false);
        }

        if (PatternUtils.isContains(sql, "\\s*(create)\\s+(unique)\\s+(index)\\s+")) {//创建唯一索引
            return managerIndex(sql, true, true);
        }

        SQLParser parser = null;

        // Insert is tested before update, so an insert statement containing the word "update"
        // followed by whitespace still goes to InsertParser; in the same way update is tested
        // before delete and select.
        if (PatternUtils.isContains(sql, "\\s*(insert)\\s+(into)\\s+")) {//获取新增的数据
            parser = new InsertParser(sql);
        } else if (PatternUtils.isContains(sql, "\\s*(update)\\s+")) {//获取修改的数据
            parser = new UpdateParser(sql);
        } else if (PatternUtils.isContains(sql, "\\s*(delete)\\s+(from)\\s+")) {
            parser = new DeleteParser(sql);
        } else if (PatternUtils.isContains(sql, "\\s*(select)\\s+(.*)(from)\\s+")) {
            parser = new SelectParser(sql);
        }

        // No recognised pattern: returncode -3 with the offending text is returned and nothing
        // touches the database.
        if (parser == null) {
            ret.put("returncode", -3);
            ret.put("returnmsg", "sql is error:" + sql);
            return ret;
        }

        // setPage takes perPage first and page second, the reverse of this method's parameter
        // order; both may be null when called through the shorter overloads.
        parser.setPage(perPage, page);
        parser.setFetchFile(fetchfile);
        parser.setFunction(map, reduce);

        // Each parser renders its statement as an XML document, which is the only input the data
        // layer receives.
        String xml = parser.getData();

        log.debug("xml = " + xml);

        // Routing uses the parser class. Inserts go to insertOrupdate with datakey and selects go
        // to DataQuery.query. Deletes go to DataManager.delete without datakey, and the remaining
        // case, UpdateParser, goes to DataManager.update.
        if (parser instanceof InsertParser) {//执行新增或修改
            ret = DataManager.getInstance().insertOrupdate(xml, this.datakey);
        } else if (parser instanceof SelectParser) {//执行查询
            ret = DataQuery.getInstance().query(xml, this.datakey);
        } else if (parser instanceof DeleteParser) {
            ret = DataManager.getInstance().delete(xml);
        } else {
            ret = DataManager.getInstance().update(xml, this.datakey);
        }

        parser = null;


        return ret;

    }

    /**
     * 删除所有的数据库和其中的表
     *
     * @param dbname 数据库名称
     * @return 执行结果
     * @throws JSONException
     */
    private JSONObject dropDatabase(String dbname) throws JSONException {
        // Drops each collection through dropTable, so full-text indexes, sequence entries and rows
        // are cleaned as for a single table, and then drops the database itself. The per-table
        // results are not checked; only exceptions reaching this method's catch produce returncode
        // -3.
        JSONObject retobj = new JSONObject();

        // A name such as "shop;" becomes "shop"; names without a trailing semicolon are used as
        // given.
        if (dbname.endsWith(";")) {
            dbname = dbname.substring(0, dbname.length() - 1).trim();
        }

        Mongo m = ConnPollManager.getInstance().getConnect();
        try {
            DB db = m.getDB(dbname);
            Set<String> colls = db.getCollectionNames();
            for (String coll : colls) {
                // system.indexes is MongoDB's index catalogue rather than a user table, so it is
                // not passed to dropTable; dropDatabase removes it with the rest.
                if (coll.equalsIgnoreCase("system.indexes")) {
                    continue;
                }
                dropTable(dbname + "." + coll);
            }
            m.dropDatabase(dbname);
        } catch (Exception e) {
            // Only a MongoException makes ConnPollManager close the connection; every failure
            // yields returncode -3 with the logged stack trace as returnmsg.
            if (e instanceof com.mongodb.MongoException) {
                ConnPollManager.getInstance().closeConnect(m);
            }
            retobj.put("returncode", -3);
            retobj.put("returnmsg", OriLog.logStack(e));
            return retobj;
        }

        retobj.put("returncode", 1);
        retobj.put("returnmsg", "drop database " + dbname + " is success!");

        return retobj;
    }

    /**
     * 删除一个表
     *
     * @param tbname 表名称
     * @return 执行结果
     * @throws JSONException
     */
    private JSONObject dropTable(String tbname) throws JSONException {
        // For input like shop."orders"; the semicolon is removed first, SQLUtils then separates
        // database and table, and PatternUtils.trim strips the double quotes around the table
        // name.
        JSONObject retobj = new JSONObject();

        if (tbname.endsWith(";")) {
            tbname = tbname.substring(0, tbname.length() - 1).trim();
        }


        String dbname = SQLUtils.getDBName(tbname);
        tbname = SQLUtils.getTableName(tbname);

        tbname = PatternUtils.trim(tbname, "\"");

        Mongo m = ConnPollManager.getInstance().getConnect();
        try {
            //删除全文索引
            BasicDBObject full = new BasicDBObject();
            full.put("cname", tbname);
            DBCursor cur = m.getDB(dbname).getCollection("fulltext_define").find(full);

            IndexManager idxmanager = IndexManager.getInstance();

            while (cur.hasNext()) {
                DBObject obj = cur.next();

                String iname = (String) obj.get("iname");
                String fname = (String) obj.get("fname");

                Element root = Utils.createElement("database", dbname);
                Element collection = Utils.createElement("collection", tbname);

                root.add(collection);

                Element index = Utils.createElement("index", iname);

                index.addAttribute("operation", "remove");

                index.add(Utils.createElement("field", fname, "fulltext"));

                collection.add(index);

                idxmanager.managerIndex(root.asXML(), null);
            }

            // After the full-text indexes the order is fixed. First the entry dbname.tbname is
            // removed from DataProcess.m_SequenceIds and the table's document from the sequence
            // collection. Then all rows are deleted through a delete statement, FullTextManager
            // drops its data, and the collection is dropped last.
            cur.close();
            DataProcess.m_SequenceIds.remove(dbname + "." + tbname);
            m.getDB(dbname).getCollection("sequence").remove(new BasicDBObject("name", tbname));
            // This recursive execSQL call goes through DeleteParser and DataManager.delete, so
            // rows are removed along the same path as a user's "delete from" statement before the
            // collection itself is dropped.
            this.execSQL("delete from " + dbname + "." + tbname);
            FullTextManager.dropTable(dbname, tbname);

            m.getDB(dbname).getCollection(tbname).drop();

        } catch (Exception e) {
            if (e instanceof com.mongodb.MongoException) {
                ConnPollManager.getInstance().closeConnect(m);
            }
            retobj.put("returncode", -3);
            retobj.put("returnmsg", OriLog.logStack(e));
            return retobj;
        }

        retobj.put("returncode", 1);
        retobj.put("returnmsg", "drop table " + tbname + " is success!");

        return retobj;
    }

    /**
     * 管理索引
     *
     * @param sql 执行的sql
     * @param isCreate 是否创建
     * @param unique 是否唯一索引
     * @return 执行结果
     * @throws Exception
     */
    private JSONObject managerIndex(String sql, boolean isCreate, boolean unique) throws Exception {
        // Expects statements like "create index idx1 on shop.orders(name:1,age:-1)". The table
        // sits between "on" and "(", the field list inside the final parentheses, and the index
        // name between "index" and "on". Drop statements need the same form. A missing piece
        // returns returncode -3 with a message naming it.
        JSONObject retobj = new JSONObject();

        if (sql.endsWith(";")) {
            sql = sql.substring(0, sql.length() - 1).trim();
        }


        if (!PatternUtils.isContains(sql, "\\s+(on)\\s+(.+)\\(")) {
            retobj.put("returncode", -3);
            retobj.put("returnmsg", "not define table information.");
            return retobj;
        }

        String tbname = PatternUtils.getMatchedString("(\\s+on\\s+)(.+)(\\()", sql);

        if (!PatternUtils.isContains(sql, "(\\()(.*)\\)")) {
            retobj.put("returncode", -3);
            retobj.put("returnmsg", "not define field information.");
            return retobj;
        }

        String fields = PatternUtils.getMatchedString("(\\()(.+)(\\)\\s*$)", sql);

        String idxname = PatternUtils.getMatchedString("(\\s+index\\s+)(.+)(\\s+on\\s+)", sql);

        if (idxname == null || idxname.length() == 0) {
            retobj.put("returncode", -3);
            retobj.put("returnmsg", "not define index name information.");
            return retobj;
        }


        // As in the other commands, a "db.table" name is split by SQLUtils into database and
        // table.
        String dbname = SQLUtils.getDBName(tbname);
        tbname = SQLUtils.getTableName(tbname);

        // The request is a database, collection and index XML tree, the shape dropTable also
        // builds, with operation create or remove and unique true or false.
        Element root = Utils.createElement("database", dbname);
        Element collection = Utils.createElement("collection", tbname);
        root.add(collection);
        Element index = Utils.createElement("index", idxname);
        if (isCreate) {
            index.addAttribute("operation", "create");
        } else {
            index.addAttribute("operation", "remove");
        }
        if (unique) {
            index.addAttribute("unique", "true");
        } else {

            index.addAttribute("unique", "false");
        }


        //解析多个字段索引
        List<String> newfields = Utils.changeStringToList(fields);

        for (int i = 0; i < newfields.size(); i++) {
            List<String> newval = Utils.changeStringToList(newfields.get(i), "[:|：]");
            String val1 = newval.get(0);
            String val2 = "1";
            if (newval.size() > 1) {
                val2 = newval.get(1);
            }
            index.add(Utils.createElement("field", val1, val2));
        }

        collection.add(index);

        String xml = root.asXML();

        OriLog.getLogger(this.getClass()).debug("============>index command = " + xml);


        // The success message is added only when IndexManager reports 1.
        int ret = IndexManager.getInstance().managerIndex(xml, this.datakey);

        if (ret == 1) {
            if (isCreate) {
                retobj.put("returnmsg", "create index " + idxname + " is success!");
            } else {
                retobj.put("returnmsg", "drop index " + idxname + " is success!");
            }
        }


        retobj.put("returncode", 1);
        return retobj;
    }

    /**
     * 回调函数
     *
     * @param percent 百分比
     * @param message 消息
     */
    private void callback(double percent, String message) {
        // No-op without a registered ServiceCallBack. The percent travels in the returncode key,
        // the same key final results use for status, so receivers must tell them apart by context;
        // JSON errors are logged and not rethrown.
        if (this.callback == null) {
            return;
        }
        JSONObject msg = new JSONObject();
        try {
            msg.put("returncode", percent);
            msg.put("returnmsg", message);
            this.callback.callback(msg);
        } catch (JSONException ex) {
            log.error(OriLog.logStack(ex));
        }
    }

    /**
     * 获取数据库的配置信息
     *
     * @param execsql 执行的sql
     * @return 执行结果
     * @throws JSONException
     */
    private JSONObject getDBInfo(String execsql) throws JSONException {
        // Only "get dbinfo" with nothing after it passes the anchored pattern; anything else
        // returns a usage hint. The result maps each database name except "local" to an object of
        // collection names and document counts, for example {"shop":{"orders":120}}.
        JSONObject dbinfo = new JSONObject();

        if (!PatternUtils.isContains(execsql, "^\\s*(get)\\s+(dbinfo)$")) {
            dbinfo.put("returnmsg", "format: get dbinfo\n");
            return dbinfo;
        }

        Mongo m = ConnPollManager.getInstance().getConnect();

        try {
            List<String> dbs = m.getDatabaseNames();

            for (String dbname : dbs) {
                if (dbname.equalsIgnoreCase("local")) {
                    continue;
                }

                DB db = m.getDB(dbname);
                Set<String> colls = db.getCollectionNames();

                JSONObject lists = new JSONObject();

                dbinfo.put(dbname, lists);

                for (String coll : colls) {
                    lists.put(coll, db.getCollection(coll).getCount());
                }
            }

        } catch (Exception e) {
            // A failure midway keeps the databases already listed and adds the stack trace as
            // returnmsg; the object carries no returncode in either case.
            if (e instanceof com.mongodb.MongoException) {
                ConnPollManager.getInstance().closeConnect(m);
            }
            dbinfo.put("returnmsg", OriLog.logStack(e));
        }

        return dbinfo;
    }

    /**
     * 获取数据库的状态信息
     *
     * @param execsql 执行的sql
     * @return 执行结果
     * @throws JSONException
     */
    private JSONObject getDBStatus(String execsql) throws JSONException {
        // Same shape as getDBInfo but with MongoDB statistics. For each database except "local",
        // "status" holds db.getStats() and "collection" maps each collection to its getStats()
        // output. This pattern is anchored only at the end.
        JSONObject retobj = new JSONObject();
        if (!PatternUtils.isContains(execsql, "\\s*(get)\\s+(dbstatus)$")) {
            retobj.put("returnmsg", "format: get dbstatus\n");
            return retobj;
        }

        Mongo m = ConnPollManager.getInstance().getConnect();
        try {
            List<String> dbs = m.getDatabaseNames();
            for (String dbname : dbs) {
                if (dbname.equalsIgnoreCase("local")) {
                    continue;
                }

                DB db = m.getDB(dbname);
                Set<String> colls = db.getCollectionNames();

                BasicDBObject obj = db.getStats();

                JSONObject db1 = new JSONObject();
                db1.put("status", new JSONObject(obj.toMap()));
                retobj.put(dbname, db1);

                JSONObject collections = new JSONObject();
                db1.put("collection", collections);

                for (String coll : colls) {
                    BasicDBObject stats = db.getCollection(coll).getStats();
                    collections.put(coll, new JSONObject(stats.toMap()));
                }
            }

        } catch (Exception e) {
            if (e instanceof com.mongodb.MongoException) {
                ConnPollManager.getInstance().closeConnect(m);
            }
            retobj.put("returnmsg", OriLog.logStack(e));
        }

        return retobj;
    }

    /**
     * 导入文件内容到数据库
     *
     * @param sql 执行的sql
     * @return 执行结果
     * @throws JSONException
     */
    private JSONObject importToDB(String sql) throws JSONException {
        // Example: "import to shop from /backup/shop" reads every file in that directory whose
        // name ends in ".xml" plus up to nine digits. exportTableToFile writes exactly such names,
        // like "orders.xml" and "orders.xml2".
        JSONObject retobj = new JSONObject();
        String dbname = PatternUtils.getMatchedString("(\\s+to\\s+)(.+)(\\s+from\\s+)", sql);
        String pathname = PatternUtils.getMatchedString("(\\s+from\\s+)(.+)($)", sql);

        if (dbname == null || pathname == null || dbname.length() == 0 || pathname.length() == 0) {
            retobj.put("returnmsg", "format：import to <dbname> from <pathname> \n");
            return retobj;
        }

        File path = new File(pathname);
        if (!path.exists()) {
            retobj.put("returnmsg", path + " not find.\n");
            return retobj;
        }

        File[] filenames = path.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {

                return PatternUtils.isContains(name, "(.xml\\d{0,9}$)");
            }
        });

        StringBuilder outputbuf = new StringBuilder();
        // Progress uses integer arithmetic: with three files the callback reports 33, 66 and 100.
        // Each file appends its own line to outputbuf, and a summary with the file count is
        // appended at the end.
        for (int i = 0; i < filenames.length; i++) {
            importTableFromFile(outputbuf, pathname, filenames[i].getAbsolutePath(), dbname);
            this.callback((i + 1) * 100 / filenames.length, "import " + filenames[i].getAbsolutePath() + " finished.");
        }
        outputbuf.append("import dbname =").append(dbname).append(" , total = ").append(filenames.length).append("\n");
        retobj.put("returnmsg", outputbuf.toString());

        return retobj;
    }

    /**
     * 加载所有的附件数据到上下文
     *
     * @param collname 表名
     */
    private void loadTableAllFile(String path, String collname, String pagenum) {

        // The shared FileExchange context is emptied first, so only this page's attachments are
        // loaded. Example: path "/backup/shop", table "orders" and page "2" give the directory
        // "/backup/shop/orders_files2", while the first page uses "orders_files". A missing
        // directory leaves the context empty.
        FileExchange.getInstance().clearContext();

        if (!path.endsWith(Utils.FILE_SEPARATOR)) {
            path += Utils.FILE_SEPARATOR;
        }

        path += collname + "_files" + pagenum;

        File f = new File(path);
        if (!f.exists() || !f.isDirectory()) {
            return;
        }

        File[] files = FileUtils.getFiles(path, "*");

        // Each file is registered as a StreamData under its bare file name; a file that fails to
        // load is logged and the rest are still registered.
        for (File f1 : files) {
            try {
                StreamData data = new StreamData(null, f1.getAbsolutePath());
                FileExchange.getInstance().addContextVariable(f1.getName(), data);
            } catch (Exception ex) {
                log.error(OriLog.logStack(ex));
            }
        }
    }

    /**
     * 从文件中读取数据并新增到数据库
     *
     * @param outputbuf 文本缓存区
     * @param path 文件路径
     * @param filename 文件名称
     * @param dbname 数据库名称
     */
    private void importTableFromFile(StringBuilder outputbuf, String path, String filename, String dbname) throws JSONException {
        // Each file becomes one insertOrupdate call. The database name inside the file is replaced
        // by the target name, so data exported from one database can be loaded into another.
        outputbuf.append("import dbname =").append(dbname).append(" , file = ").append(filename);

        String indata = FileUtils.getDataFromFile(filename);

        // The page suffix comes from the file name: "orders.xml2" gives "2", while "orders.xml"
        // leaves no captured text and gives "". These match the attachment directory names written
        // on export.
        String pagenum = PatternUtils.getMatchedString("(.xml)(.+)($)", filename);
        if (pagenum == null) {
            pagenum = "";
        }
        if (indata == null || indata.length() <= 0) {
            outputbuf.append(" , failure = ").append(" empty file!").append("\n");
            this.callback(0.0, outputbuf.toString());
            return;
        }

        Element root = Utils.getRoot(indata);
        root.addAttribute("name", dbname);
        // 分页导出的文件只有 page 属性，没有 total 属性
        String totalValue = root.attributeValue("total");

        List<Element> eles = root.elements();

        if (eles.isEmpty()) {
            return;
        }

        // The first page file carries total, the table's full row count at export time; later
        // pages carry only page, so their own element count serves as total. Example: a first page
        // of 1000 rows out of 2500 reports 40 percent, and a later page reports 100.
        int total = totalValue == null ? eles.size() : Integer.parseInt(totalValue);

        // Only the first row's name attribute picks the attachment directory for the whole file.
        String collname = eles.get(0).attributeValue("name");

        loadTableAllFile(path, collname, pagenum);

        // loadTableAllFile ran just before, so the context holds this page's attachments while
        // insertOrupdate processes the XML.
        JSONObject retxml = DataManager.getInstance().insertOrupdate(root.asXML(), this.datakey);
        String msg = (String) retxml.opt("returnmsg");

        int percent = eles.size();

        // Success is recognised by the absence of returnmsg, and the number of entries in result
        // is reported as the count saved.
        if (msg == null) {
            outputbuf.append(" , success = ").append(retxml.getJSONArray("result").length()).append("\n");
            this.callback(percent * 100 / total, "import " + filename + "， size  = " + percent);
        } else {
            outputbuf.append(" , failure = ").append(msg).append("\n");
            this.callback(0, outputbuf.toString());
        }
    }

    /**
     * 获取二进制数据
     *
     * @param sql 执行的sql
     * @return 执行结果
     * @throws JSONException
     */
    private JSONObject getBinaryDataFromDB(String sql) throws JSONException {
        JSONObject retobj = new JSONObject();
        // Syntax is "getbinary <value> {from <dbname>} to <target>", with "tempdb" as the default
        // database. When "from" is present, the value and the database are re-read between their
        // keywords.
        String filename = PatternUtils.getMatchedString("(getbinary)(.+)(to)", sql);
        String dbname = "tempdb";
        if (PatternUtils.isContains(sql, "\\s+(from)\\s+")) {
            filename = PatternUtils.getMatchedString("(getbinary)(.+)(\\s+from\\s+)", sql);
            dbname = PatternUtils.getMatchedString("(\\s*from\\s+)(.+)(\\s+to\\s+)", sql);
        }

        String filename1 = PatternUtils.getMatchedString("(\\s+to\\s+)(.+)($)", sql);

        if (filename == null || filename.length() == 0 || filename1 == null || filename1.length() == 0) {
            retobj.put("returnmsg", "format： getbinary <fieldvalue>  {from <dbname>} to <filename>|cache \n");
            this.callback(0, (String) retobj.opt("returnmsg"));
            return retobj;
        }


        byte[] data = null;
        try {
            // A value accepted by Utils.isObjectId is fetched from storage by FileManager; any
            // other value is turned into bytes by Utils.stringToBinary. A target of "cache" in any
            // case stores a StreamData in the FileExchange context under the value. Any other
            // target is written as a file, and its absolute path is returned as filename.
            if (Utils.isObjectId(filename.getBytes())) {
                StreamData sd = FileManager.fetchBinaryFile(filename, dbname, this.datakey);
                if (sd == null) {
                    retobj.put("returnmsg", "not find <" + filename + "> data.\n");
                    return retobj;
                }

                if (!filename1.equalsIgnoreCase("cache")) {
                    sd.writeToFile(filename1);
                    sd.close();
                    File f = new File(filename1);
                    retobj.put("returnmsg", "save " + filename + " data to file : " + f.getAbsolutePath() + "\n");
                    retobj.put("filename", f.getAbsolutePath());
                } else {
                    FileExchange.getInstance().addContextVariable(filename, sd);
                }
            } else {
                data = Utils.stringToBinary(filename);
                if (data == null) {
                    retobj.put("returnmsg", "not find <" + filename + "> data.\n");
                    this.callback(0, (String) retobj.opt("returnmsg"));
                    return retobj;
                }

                if (!filename1.equalsIgnoreCase("cache")) {
                    FileOutputStream fos = new FileOutputStream(filename1);
                    fos.write(data);
                    fos.flush();
                    fos.close();
                    File f = new File(filename1);
                    retobj.put("returnmsg", "save " + filename + " data to file : " + f.getAbsolutePath() + "\n");
                    retobj.put("filename", f.getAbsolutePath());
                } else {
                    StreamData sd = new StreamData(
                            new ByteArrayInputStream(data), "");

                    FileExchange.getInstance().addContextVariable(filename, sd);
                    retobj.put("returnmsg", "save " + filename + " data to cache . \n");
                }
            }

        } catch (Exception e2) {
            retobj.put("returnmsg", OriLog.logStack(e2));
        }

        // Reached after both branches and after caught exceptions; the final message is sent with
        // percent 0.
        this.callback(0, (String) retobj.opt("returnmsg"));
        return retobj;
    }

    /**
     * 删除二进制数据
     *
     * @param sql 执行的sql
     * @return 执行结果
     * @throws JSONException
     */
    private JSONObject delBinaryDataFromDB(String sql) throws JSONException {
        JSONObject retobj = new JSONObject();
        // Syntax is "delbinary <value> {from <dbname>}", with "tempdb" by default.
        // FileManager.deleteBinaryFile also receives today's date as a yyyyMMdd string. The reply
        // text is the same whatever deleteBinaryFile did.
        String filename = PatternUtils.getMatchedString("(delbinary)(.+)", sql);
        String dbname = "tempdb";
        if (PatternUtils.isContains(sql, "\\s+(from)\\s+")) {
            filename = PatternUtils.getMatchedString("(delbinary)(.+)(\\s+from\\s+)", sql);
            dbname = PatternUtils.getMatchedString("(\\s+from\\s+)(.+)($)", sql);
        }
        if (filename == null || filename.length() == 0) {
            retobj.put("returnmsg", "format： delbinary <fieldvalue>  {from <dbname>} \n");
            this.callback(0, (String) retobj.opt("returnmsg"));
            return retobj;
        }

        String recent = DateUtils.formatDate(new Date(), "yyyyMMdd");

        FileManager.deleteBinaryFile(filename, dbname, recent);
        retobj.put("returnmsg", "delete " + filename + " data from " + dbname + ".\n");
        this.callback(0, (String) retobj.opt("returnmsg"));
        return retobj;
    }

    /**
     * 保存二进制数据到数据库
     *
     * @param sql 执行的sql
     * @return 执行结果
     * @throws JSONException
     */
    private JSONObject setBinaryDataToDB(String sql) throws JSONException {
        JSONObject retobj = new JSONObject();

        // Syntax is "setbinary {to <dbname>} from <name>". The name is first looked up in the
        // FileExchange context, which may hold data left by "getbinary ... to cache". If found,
        // its bytes are saved; otherwise the name itself goes to
        // BinaryObject.saveBinaryDataToCache. Either way the bytes returned are read as a UTF-8
        // file name, which writeBinaryFile stores in the target database.
        String dbname = "tempdb";
        if (PatternUtils.isContains(sql, "\\s+(to)\\s+")) {
            dbname = PatternUtils.getMatchedString("(\\s+to\\s+)(.+)(\\s+from\\s+)", sql);
        }

        String filename = PatternUtils.getMatchedString("(\\s+from\\s+)(.+)($)", sql);

        if (filename == null || filename.length() == 0) {
            retobj.put("returnmsg", "format： setbinary {to <dbname>} from <filename> \n");
            this.callback(0, (String) retobj.opt("returnmsg"));
            return retobj;
        }

        try {
            StreamData sd = FileExchange.getInstance().getContextVariable(filename, true);

            String application = "txt";
            String newfilename = null;

            if (sd == null) {
                application = Utils.getApplication(filename);
                newfilename = new String(BinaryObject.saveBinaryDataToCache(filename, application), "utf-8");
            } else {
                application = FileUtils.getApplication(sd.getData());
                newfilename = new String(BinaryObject.saveBinaryDataToCache(sd.getData(), application), "utf-8");
            }

            String retxml = FileManager.writeBinaryFile(newfilename, dbname, this.datakey);

            // writeBinaryFile signals failure by returning text, which becomes returnmsg with
            // returncode -3; null means success, and the new file name is returned in result.
            if (retxml != null) {
                retobj.put("returncode", -3);
                retobj.put("returnmsg", retxml);
            } else {
                retobj.put("returnmsg", "save " + filename + " data to database ： " + dbname + " , new filename " + newfilename + "\n");
                retobj.put("returncode", 1);
                retobj.put("result", newfilename);
            }
        } catch (Exception e2) {
            retobj.put("returnmsg", OriLog.logStack(e2));
        }

        this.callback(0, (String) retobj.opt("returnmsg"));


        return retobj;
    }

    /**
     * 导出数据库内容到文件
     *
     * @param sql 执行的sql
     * @return 执行结果
     * @throws JSONException
     */
    private JSONObject exportToFile(String sql) throws JSONException {
        JSONObject retobj = new JSONObject();
        // Example: "export to /backup from shop.orders" writes only orders into /backup/shop.
        // "from shop" or "from shop.*" exports every collection of shop except fs.files, fs.chunks
        // and system.indexes.
        String pathname = PatternUtils.getMatchedString("(\\s+to\\s+)(.+)(\\s+from\\s+)", sql);
        String dbname = PatternUtils.getMatchedString("(\\s+from\\s+)(.+)($)", sql);

        if (pathname == null || pathname.length() == 0) {
            retobj.put("returnmsg", "export to <pathname> {from <dbname>{.[*|<tablename>]}} \n");
            return retobj;
        }

        String tbname = "";

        // A table name is split off only at a dot after the first character; otherwise the whole
        // text is the database.
        int idx = dbname.indexOf(".");
        if (idx > 0) {
            tbname = dbname.substring(idx + 1);
            dbname = dbname.substring(0, idx);
        }

        if (!pathname.endsWith(Utils.FILE_SEPARATOR)) {
            pathname += Utils.FILE_SEPARATOR;
        }

        pathname += dbname;

        StringBuilder outputbuf = new StringBuilder();

        // The single-table case returns here without taking a connection from ConnPollManager.
        if (tbname.length() != 0 && !tbname.equals("*")) {

            this.exportTableToFile(outputbuf, dbname, tbname, pathname);

            outputbuf.append("export dbname =").append(dbname).append(" , tbname = ").append(tbname).append("\n");
            retobj.put("returnmsg", outputbuf.toString());
            return retobj;
        }
        Mongo m = ConnPollManager.getInstance().getConnect();

        try {
            StringBuilder dbinfo = new StringBuilder();
            Set<String> colls = m.getDB(dbname).getCollectionNames();
            dbinfo.append(dbname).append(" : ").append(colls.size()).append("\n");

            // Skipped collections still advance percent, so the count reaches 100 at the end. Only
            // exported collections trigger a callback; with five collections the reports fall on
            // multiples of 20.
            int totals = colls.size();
            int percent = 0;

            for (String coll : colls) {
                if (coll.equalsIgnoreCase("fs.files") || coll.equalsIgnoreCase("fs.chunks") || coll.equalsIgnoreCase("system.indexes")) {
                    percent++;
                    continue;
                }

                this.exportTableToFile(outputbuf, dbname, coll, pathname);

                percent++;

                this.callback(percent * 100 / colls.size(), "export " + dbname + "，total = " + totals + " finished.");


            }
            outputbuf.append("export dbname =").append(dbname).append(" , total = ").append(totals).append("\n");
            retobj.put("returnmsg", outputbuf.toString());
        } catch (Exception e) {
            if (e instanceof com.mongodb.MongoException) {
                ConnPollManager.getInstance().closeConnect(m);
            }
            retobj.put("returnmsg", OriLog.logStack(e));
        }
        return retobj;

    }

    /**
     * 导出一个表的内容到文件（按页分文件）
     *
     * @param outputbuf 文本缓存区
     * @param dbname 数据库名称
     * @param table 表名称
     * @param pathname 导出路径
     */
    private void exportTableToFile(StringBuilder outputbuf, String dbname, String table, String pathname) {
        // The first page is written to "<table>.xml" with a total attribute and later pages to
        // "<table>.xml2", "<table>.xml3" and so on with a page attribute. Each page's attachments
        // go into "<table>_files", "<table>_files2" and so on. importToDB and importTableFromFile
        // read these names back.
        FileOutputStream fos = null;

        try {
            File f = new File(pathname);
            if (!f.exists()) {
                f.mkdirs();
            }
            f = null;

            fos = new FileOutputStream(pathname + Utils.FILE_SEPARATOR + table + ".xml");
        } catch (FileNotFoundException ex) {
            return;
        }

        try {
            // The context is emptied before the first select, and the selects run with fetchfile
            // "true". After each page, writeAllDataToFile writes the context's contents to that
            // page's attachment directory.
            FileExchange.getInstance().clearContext();

            JSONObject retdata = this.execSQL("select * from " + dbname + "." + table, 1, NPERPAGE, null, null, "true");

            int total = retdata.optInt("total");
            int retsize = 0;
            JSONObject record;

            Element e;

            int num = 1;

            StringBuilder out = new StringBuilder();

            out.append("<database name=\"").append(dbname).append("\" total=\"").append(total).append("\">\n");




            fos.write(out.toString().getBytes());

            out = null;
            outputbuf.append("export dbname =").append(dbname).append(" , table = ").append(table).append(" , total = ").append(total).append("\n");
            // Example with total 2500 and NPERPAGE 1000. Pass one writes rows 1 to 1000 to
            // orders.xml and attachments to orders_files, opens orders.xml2, fetches page 2 and
            // reports 40. Pass two reaches 2000, uses orders_files2, opens orders.xml3 and reports
            // 80. Pass three reaches 2500, uses orders_files3 and reports 100. With total 0 the
            // loop is skipped and no callback occurs.
            while (total > retsize) {
                // retsize adds up each page's size, and the loop ends once it reaches total.
                retsize += retdata.getInt("size");


                for (Object object : retdata.getJSONArray("result").getList()) {
                    record = (JSONObject) object;
                    e = record.toElement(table);

                    fos.write(e.asXML().getBytes());
                    fos.write("\n".getBytes());

                }

                FileExchange.getInstance().writeAllDataToFile(pathname + Utils.FILE_SEPARATOR + table + "_files" + (num == 1 ? "" : num));

                outputbuf.append("......").append(retsize).append("\n");

                // The current file is closed and the next opened only while rows remain; the last
                // file is finished by the closing tag below and the flush and close that follow.
                if (retsize < total) {
                    num++;
                    fos.write("</database>\n".getBytes());
                    fos.close();
                    fos = new FileOutputStream(pathname + Utils.FILE_SEPARATOR + table + ".xml" + num);


                    out = new StringBuilder();
                    out.append("<database name=\"").append(dbname).append("\" page=\"").append(num).append("\">\n");



                    fos.write(out.toString().getBytes());
                    out = null;
                    retdata = this.execSQL("select * from " + dbname + "." + table, num, NPERPAGE, null, null, "true");
                }
                this.callback(retsize * 100 / total, "export " + table + "， size  = " + retsize);
            }
            fos.write("</database>\n".getBytes());

        } catch (Exception ex) {
            // Errors during paging are appended to outputbuf, and the stream is still flushed and
            // closed below.
            outputbuf.append(OriLog.logStack(ex)).append("\n");
        }
        try {
            fos.flush();
            fos.close();
        } catch (IOException ex) {
            outputbuf.append(OriLog.logStack(ex)).append("\n");
        }

    }

    /**
     * 初始化数据库的分片信息
     *
     * @param execsql 执行的sql
     * @return 执行结果
     * @throws JSONException
     */
    private JSONObject enablesharding(String execsql) throws JSONException {
        JSONObject retobj = new JSONObject();
        // Example: "enablesharding shop,logs" runs the admin command enablesharding once per
        // listed database. A result with ok equal to 1 counts as success; any other result is
        // reported as its JSON. Each database sends one progress callback, here 50 and then 100.
        String dbnames = PatternUtils.getMatchedString("(enablesharding)(.+)($)", execsql);
        if (dbnames == null || dbnames.length() == 0) {
            retobj.put("returnmsg", "format：enablesharding <dbname>{,<dbname>}... \n");
            return retobj;
        }

        Mongo m = ConnPollManager.getInstance().getConnect();

        try {
            DB db = m.getDB("admin");

            List<String> dbs = Utils.changeStringToList(dbnames);
            int percent = 0;
            for (String dbname : dbs) {
                CommandResult result = db.command(new BasicDBObject().append("enablesharding", dbname));
                StringBuilder dbinfoStr = new StringBuilder();

                dbinfoStr.append("init database Sharding : ").append(dbname);
                if (1 == result.getDouble("ok")) {
                    dbinfoStr.append("  success!\n");
                } else {
                    dbinfoStr.append(new JSONObject(result.toMap()).toString());
                    dbinfoStr.append(",\n");
                }

                percent++;

                this.callback(percent * 100 / dbs.size(), dbinfoStr.toString());
            }
            retobj.put("returnmsg", "enablesharding finished!");
        } catch (Exception e) {
            if (e instanceof com.mongodb.MongoException) {
                ConnPollManager.getInstance().closeConnect(m);
            }
            retobj.put("returnmsg", OriLog.logStack(e));
        }

        return retobj;
    }

    /**
     * 初始化数据表的分片信息
     *
     * @param execsql 执行的sql
     * @return 执行结果
     * @throws JSONException
     */
    private JSONObject shardcollection(String execsql) throws JSONException {
        JSONObject retobj = new JSONObject();
        // Example: "shardcollection shop.orders key customer unique" gives the namespace
        // shop.orders, the key customer and unique true. Whitespace followed by "unique" anywhere
        // in the statement sets the flag, and each key field is sent with the string "1" as its
        // value.
        String tbname = PatternUtils.getMatchedString("(shardcollection)(.+)(key)", execsql);
        String key = "";
        boolean isUnique = false;
        if (PatternUtils.isContains(execsql, "\\s+(unique)")) {
            key = PatternUtils.getMatchedString("(\\s+key\\s+)(.+)(unique)", execsql);
            isUnique = true;
        } else {
            key = PatternUtils.getMatchedString("(\\s+key\\s+)(.+)($)", execsql);
        }

        if (tbname == null || key == null || tbname.length() == 0 || key.length() == 0) {
            retobj.put("returnmsg", "format：shardcollection <dbname>.<tablename> key <fieldname> {unique}\n");
            return retobj;
        }

        Mongo m = ConnPollManager.getInstance().getConnect();

        try {
            DB db = m.getDB("admin");
            BasicDBObject obj = new BasicDBObject();
            obj.append("shardcollection", tbname);
            List<String> keys = Utils.changeStringToList(key);
            BasicDBObject keyobj = new BasicDBObject();
            for (String key1 : keys) {
                keyobj.append(key1, "1");
            }
            obj.append("key", keyobj);
            if (isUnique) {
                obj.append("unique", true);
            } else {
                obj.append("unique", false);
            }

            CommandResult result = db.command(obj);
            StringBuilder dbinfoStr = new StringBuilder();

            dbinfoStr.append("init collection Sharding : ").append(tbname);
            if (1 == result.getDouble("ok")) {
                dbinfoStr.append("  success!\n");
            } else {
                dbinfoStr.append(new JSONObject(result.toMap()).toString());
                dbinfoStr.append(",\n");
            }
            retobj.put("returnmsg", dbinfoStr.toString());
        } catch (Exception e) {
            if (e instanceof com.mongodb.MongoException) {
                ConnPollManager.getInstance().closeConnect(m);
            }
            retobj.put("returnmsg", OriLog.logStack(e));
        }

        return retobj;
    }

    /**
     * 设置系统参数
     *
     * @param execsql 执行的sql
     * @return 执行结果
     * @throws JSONException
     */
    private JSONObject setParameter(String execsql) throws JSONException {
        JSONObject retobj = new JSONObject();
        // The text after "set" is split at the first '=': "set fetchfile = true" gives name
        // "fetchfile" and value "true". Any further '=' characters stay in the value.
        String setstr = PatternUtils.getMatchedString("(set)(.+)($)", execsql);
        if (setstr == null || setstr.length() == 0 || setstr.indexOf("=") == -1) {
            retobj.put("returnmsg", "format: set funcation(<funcationname>) = {string}  或 set <paramatername> = {string}\n");
            return retobj;
        }
        StringBuilder outputbuf1 = new StringBuilder();

        int idx = setstr.indexOf("=");

        String setname = setstr.substring(0, idx).trim();
        String setval = setstr.substring(idx + 1).trim();
        // fetchfile changes only the instance field that the select branch of execute reads. host
        // changes the connection pool's host, and datakey replaces the forwarding key.
        if (setname.equalsIgnoreCase("fetchfile")) {
            this.fetchfile = setval;
            outputbuf1.append("fetchfile:").append(this.fetchfile).append("\n");

        } else if (setname.equalsIgnoreCase("host")) {
            ConnPollManager.getInstance().setHost(setval);
            outputbuf1.append("host:").append(setval).append("\n");

        } else if (setname.equalsIgnoreCase("datakey")) {
            this.setDataKey(setval);
            outputbuf1.append("datakey:").append(setval).append("\n");
        } else if (PatternUtils.isContains(setname, "^\\s*(function)\\s*(\\()")) {
            if (setval.length() == 0) {
                functions.remove(setname);
                outputbuf1.append("unset function(").append(setname).append(")\n");
            } else {
                functions.put(setname, setval);
                outputbuf1.append("set function(").append(setname).append("):").append(setval).append("\n");
            }
        } else {
            // Any other name is stored as a system parameter in SystemInfo.
            outputbuf1.append("set system paramater (").append(setname).append("):").append(setval).append("\n");
            SystemInfo.getInstance().setSystemParamater(setname, setval);
        }

        this.callback(100, outputbuf1.toString());
        retobj.put("returnmsg", outputbuf1.toString());

        return retobj;
    }

    /**
     * 使用序列号
     *
     * @param execsql 执行的sql
     * @return 执行结果
     * @throws JSONException
     */
    private JSONObject getSequenceId(String execsql) throws JSONException {
        JSONObject retobj = new JSONObject();
        // Example: "getsequenceid shop.orders" asks DataProcess for the sequence id of table
        // orders in database shop. The id is returned as returnmsg, without a returncode.
        String tbname = PatternUtils.getMatchedString("(getsequenceid)(.+)($)", execsql);
        if (tbname == null || tbname.length() == 0) {
            retobj.put("returnmsg", "format: getsequenceid {<dbname>.}<tablename>\n");
            return retobj;
        }
        String dbname = SQLUtils.getDBName(tbname);
        tbname = SQLUtils.getTableName(tbname);
        String xh = DataProcess.getSequenceId(dbname, tbname);
        retobj.put("returnmsg", xh);
        this.callback(100, dbname + "." + tbname + " SequenceId = " + xh);

        return retobj;
    }

    /**
     * 保存新增或者更新的数据，只含 id 的记录会被删除
     *
     * @param tbname 数据表
     * @param data 数据
     * @return 执行结果
     * @throws Exception
     */
    public JSONObject save(String tbname, Object data) throws Exception {
        // Accepts one JSONObject or a JSONArray. Anything else, or an empty list, returns
        // returncode "-1", set as a string, with a message.
        JSONObject retobj = new JSONObject();

        retobj.put("returncode", "-1");

        if (tbname == null || tbname.trim().length() == 0) {
            retobj.put("returnmsg", "Cannot get table name!");
            return retobj;
        }

        String dbname = SQLUtils.getDBName(tbname);
        tbname = SQLUtils.getTableName(tbname);

        List datas = null;

        if (data instanceof JSONObject) {
            datas = new ArrayList();
            datas.add(data);
        } else if (data instanceof JSONArray) {
            datas = ((JSONArray) data).getList();
        } else {
            retobj.put("returnmsg", "Cannot get data is error!");
            return retobj;
        }

        if (datas == null || datas.isEmpty()) {
            retobj.put("returnmsg", "data is empty!");
            return retobj;
        }


        Element root = Utils.createElement("database", dbname);

        ArrayList delids = new ArrayList();

        boolean hasSave = false;
        // An object whose only key is id is queued for deletion, and every other object becomes an
        // element under the database root. Array items that are not JSONObject are ignored.
        // Example: [{"id":"a"},{"id":"b","name":"x"}] deletes record a and saves record b.
        for (int i = 0; i < datas.size(); i++) {
            Object dataobj = datas.get(i);
            Element dataele = null;
            if (dataobj instanceof JSONObject) {
                JSONObject obj = (JSONObject) dataobj;
                if (obj.has("id") && obj.length() == 1) {
                    delids.add(obj.optString("id"));
                } else {
                    dataele = obj.toElement(tbname);
                    hasSave = true;
                }
            }

            if (dataele != null) {
                root.add(dataele);
            }
        }

        // returncode becomes 1 here so that a call carrying only deletions still reaches the
        // delete step; when records are saved, retobj is replaced by insertOrupdate's result.
        retobj.put("returncode", 1);

        if (hasSave) {
            log.debug("Save = " + root.asXML());
            retobj = DataManager.getInstance().insertOrupdate(root.asXML(), this.datakey);
        }

        // Deletions run only after a successful save or when nothing was saved. They go through a
        // filter built by ConditionParser from "id in (...)" and DataManager.delete, and the
        // delete result is not merged into the returned object.
        if (!delids.isEmpty() && retobj.optInt("returncode") == 1) {
            Element delroot = Utils.createElement("database", dbname);
            Element collection = Utils.createElement("collection", tbname);
            delroot.add(collection);
            Element filterele = Utils.createElement("filter");
            collection.add(filterele);

            String condition = "id in (" + Utils.changeListToString(delids) + ")";

            GroupObject filter = new ConditionParser(condition).createGroupObject();

            filterele.add(filter.toElement());

            DataManager.getInstance().delete(delroot.asXML());
        }


        return retobj;
    }

    /**
     * 执行指定的SQL语句
     *
     * @param sqlInfo 要执行的sql语句（可包含多条）
     * @param page 指定页次
     * @param perPage 每页数据量
     * @return 返回 returncode, returnmsg 以及各条语句的执行结果 result
     * @throws Exception
     */
    public JSONObject execute(String sqlInfo, Integer page, Integer perPage) throws Exception {
        // Each statement's result is appended to result in order. The batch stops at the first
        // failing statement routed through execSQL, whose returncode and returnmsg are copied to
        // the top level. Administrative commands never stop the batch, and returncode 1 is set
        // only when all statements have run.
        JSONObject retobj;

        JSONObject results = new JSONObject();
        JSONArray retobjs = new JSONArray();
        results.put("result", retobjs);

        // An empty batch skips the loop and returns returncode 1 with an empty result.
        List<String> sqls = SQLUtils.sqlReader(sqlInfo);

        int cmdnum = 0;
        int cmdtotal = sqls.size();
        for (String newsql : sqls) {
            String execsql = newsql;
            log.debug("execute sql : " + execsql);
            // Progress uses integer division before cmdnum is incremented: with four statements
            // the start messages report 0, 25, 50 and 75 and the end messages 25, 50, 75 and 100.
            this.callback(cmdnum * 100 / cmdtotal, "execute sql : " + newsql + ".... ");
            cmdnum++;

            long begintime = System.currentTimeMillis();

            // Only one trailing semicolon is removed. The first two checks test newsql and the
            // rest test execsql; with start-anchored patterns both give the same decision.
            if (execsql.endsWith(";")) {//去掉最后的";" 符号
                execsql = execsql.substring(0, execsql.length() - 1).trim();
            }

            // Administrative commands are tested before select. A statement matching none of them
            // goes unpaged to execSQL, which handles drop, create, insert, update and delete.
            if (PatternUtils.isContains(newsql, "^\\s*(getsequenceid)\\s+")) {
                retobjs.put(this.getSequenceId(execsql));

            } else if (PatternUtils.isContains(newsql, "^\\s*(set)\\s+")) {
                retobjs.put(this.setParameter(execsql));
            } else if (PatternUtils.isContains(execsql, "^\\s*(get)\\s+(dbinfo)")) {
                retobjs.put(this.getDBInfo(execsql));
            } else if (PatternUtils.isContains(execsql, "^\\s*(get)\\s+(dbstatus)")) {
                retobjs.put(this.getDBStatus(execsql));
            } else if (PatternUtils.isContains(execsql, "^\\s*(import)\\s+(to)\\s+")) {
                retobjs.put(this.importToDB(execsql));
            } else if (PatternUtils.isContains(execsql, "^\\s*(export)\\s+(to)\\s+")) {
                retobjs.put(this.exportToFile(execsql));
            } else if (PatternUtils.isContains(execsql, "^\\s*(getbinary)\\s+(.+)(to)\\s+")) {
                retobjs.put(this.getBinaryDataFromDB(execsql));
            } else if (PatternUtils.isContains(execsql, "^\\s*(delbinary)\\s+(.+)\\s+")) {
                retobjs.put(this.delBinaryDataFromDB(execsql));
            } else if (PatternUtils.isContains(execsql, "^\\s*(setbinary)\\s+(.+)(from)\\s+")) {
                retobjs.put(this.setBinaryDataToDB(execsql));
            } else if (PatternUtils.isContains(execsql, "^\\s*(enablesharding)\\s+")) {
                retobjs.put(this.enablesharding(execsql));
            } else if (PatternUtils.isContains(execsql, "^\\s*(shardcollection)\\s+(.+)(key)\\s+")) {
                retobjs.put(this.shardcollection(execsql));
            } else if (PatternUtils.isContains(execsql, "^\\s*(select)\\s+(.+)(from)\\s+")) {
                String mapfunc = null;
                String reducefunc = null;
                // Example: "select * from shop.orders with function(m),function(r)" removes the
                // with clause and looks up the first name as map and the second as reduce in
                // functions. One name gives only a map function, more than two give neither, and
                // unknown names give null.
                if (PatternUtils.isContains(execsql, "\\s+(with)\\s+")) {
                    String function = PatternUtils.getMatchedString("(\\s+with)(.+)($)", execsql);

                    if (function != null) {
                        execsql = execsql.replace(function, "").replace(" with ", "").trim();


                        List<String> funcs = Utils.changeStringToList(function);

                        if (funcs.size() <= 2) {
                            mapfunc = functions.get(funcs.get(0));
                            log.debug("map = " + mapfunc);

                        }
                        if (funcs.size() == 2) {
                            reducefunc = functions.get(funcs.get(1));
                            log.debug("reduce = " + reducefunc);
                        }
                    }
                }

                // Unlike other statements, selects receive the caller's page and perPage and the
                // instance's fetchfile; _usertime records this statement's elapsed milliseconds.
                retobj = this.execSQL(execsql, page, perPage, mapfunc, reducefunc, fetchfile);
                retobj.put("_usertime", System.currentTimeMillis() - begintime);
                retobjs.put(retobj);
                if (retobj.optInt("returncode") != 1) {
                    results.put("returncode", retobj.get("returncode"));
                    results.put("returnmsg", retobj.get("returnmsg"));
                    this.callback(cmdnum * 100 / cmdtotal, "execute " + newsql + " is error: " + retobj.opt("returnmsg"));
                    return results;
                }
            } else {


                // Everything else runs without paging and with fetchfile "false".
                retobj = this.execSQL(execsql);
                retobj.put("_usertime", System.currentTimeMillis() - begintime);
                retobjs.put(retobj);
                if (retobj.optInt("returncode") != 1) {
                    results.put("returncode", retobj.get("returncode"));
                    results.put("returnmsg", retobj.get("returnmsg"));

                    this.callback(cmdnum * 100 / cmdtotal, "execute " + newsql + " is error: " + retobj.opt("returnmsg"));
                    return results;
                }
            }

            this.callback(cmdnum * 100 / cmdtotal, "used time: " + (System.currentTimeMillis() - begintime) + " ms.");
        }
        results.put("returncode", 1);
        return results;
    }
}
