package com.dordenia.app.timeflow.client.comp.pane;

import java.util.Date;

/**
 * What the import (export to file) frame asks for: all cards or a time range, and the target path.
 */
public class ImportModel {
    private boolean selectAll;
    private Date start;
    private Date end;
    private String importPath;

    public boolean isSelectAll() {
        return selectAll;
    }

    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
    }

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public String getImportPath() {
        return importPath;
    }

    public void setImportPath(String importPath) {
        this.importPath = importPath;
    }
}
