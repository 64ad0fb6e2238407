/*
 * Offers static entry points for snippet search and for the query history. Search goes to
 * OISEditorProcessor, and history reads and writes go to the DataAccess singleton. Saving chooses
 * between insert and update from whether the record already has an id.
 */
package com.dordenia.app.query.service;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.query.access.DataAccess;
import com.dordenia.app.query.data.QueryRecord;
import com.dordenia.framework.datastore.util.DataStoreUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QueryService {

    public static List<IsView> queryInfoSnippet(String keyword, String type, String annopattern, String usepattern,
            int npage, int nperpage, String tpid) {
        List<IsView> list = OISEditorProcessor.searchInfoSnippets(keyword, type, annopattern, usepattern, npage,
                nperpage, tpid);
        // A null result, or one holding a null entry, is replaced by an empty list, so callers
        // need no null checks.
        if (list == null || list.contains(null)) {
            return new ArrayList<IsView>();
        }
        return list;
    }

    public static List<QueryRecord> getRecords(int limit) {
        return DataAccess.getInstance().getRecords(limit);
    }

    public static boolean saveRecord(QueryRecord record) {
        // A missing id marks a new record: it gets a generated global ID and the current time and
        // is inserted. A record that has an id only has its recordtime refreshed by the update.
        if (record.getId() == null) {
            record.setId(DataStoreUtil.createGlobalID());
            record.setRecordtime(new Date());
            return DataAccess.getInstance().saveRecord(record);
        } else {
            record.setRecordtime(new Date());
            return DataAccess.getInstance().updateRecord(record);
        }

    }

    public static boolean delRecord(QueryRecord record) {
        return DataAccess.getInstance().delRecord(record);
    }

    public static boolean delAllRecord() {
        return DataAccess.getInstance().delAllRecord();
    }
}
