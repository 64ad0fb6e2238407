/*
 * Each instance fetches the database proxy singleton once in its constructor, then forwards
 * history record insert, query, delete and update calls to it.
 */
package com.dordenia.app.timeflow.service.module;

import com.dordenia.app.timeflow.data.entity.HistoryRecord;
import com.dordenia.app.timeflow.service.database.TimeFlowDBProxy;

import java.util.List;

/**
 * Thin pass-through to the shared TimeFlowDBProxy. Conditions and return values are handed over
 * untouched.
 */
public class HistoryManager {
    private TimeFlowDBProxy mTimeFlowDB;

    public HistoryManager() {
        // The proxy is fetched once here rather than per call, so every method below uses the
        // instance that was current at construction.
        mTimeFlowDB = TimeFlowDBProxy.getInstance();
    }

    public String addHistoryRecord(HistoryRecord record) {
        return mTimeFlowDB.addHistoryRecord(record);
    }

    public List<HistoryRecord> getHistoryRecord(String cond) {
        return mTimeFlowDB.getHistoryRecords(cond);
    }

    public boolean deleteHistoryRecord(String condition) {
        return mTimeFlowDB.deleteHistoryRecord(condition);
    }

    public boolean updateHistoryRecord(HistoryRecord record, String condition) {
        return mTimeFlowDB.updateHistoryRecord(record, condition);
    }
}
